/*
 * Builds and sends a text message: the user picks a country, a sender, an encoding and a credit
 * size, types the number and the text, and submits. onCreateView binds the views, takes the
 * Account from the hosting AccountActivity, wires every listener in setItems, then installs a
 * RunController that fills the sender spinner and calls loadSender on the instance's first view
 * only. calculateNumberOfCharacter is the shared recount that radio clicks and text changes
 * trigger; it sets the length limit, trims the text and strips the phone number. Submitting
 * validates input, installs a second controller that maps the send result code to a toast, and
 * calls sendMessage.
 */
package com.elviza.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elviza.AccountActivity;
import com.elviza.R;
import com.elviza.common.Def;
import com.elviza.common.Util;
import com.elviza.object.Account;
import com.elviza.object.RunController;

import java.util.ArrayList;

public class SendFragment extends Fragment {
	View fragment;
	EditText edtPhoneNumber;
	Spinner spnCountry;
	TextView tvLocation;
	Spinner spnSender;
	ArrayList<String> lstSender;
	LinearLayout lnProgressBar;
	private RadioButton radioStandard = null;
	private RadioButton radioUnicode = null;
	private RadioButton radioOneCredit = null;
	private RadioButton radioTwoCredit = null;
	private RadioButton radioThreeCredit = null;
	private EditText txtContent = null;
	/**
	 * Character limit for the current encoding and credit choice; 160 is the standard one-credit
	 * value and is kept until a recount finds a checked pair.
	 */
	private int maxlength = 160;
	private String content = "";
	private TextView txtLenth = null;
	/**
	 * Credits one message uses; set by the three credit radios and sent as a string.
	 */
	private int numberOfcreditToSend = 1;
	private Button btnSubmit;
	/**
	 * Set by the encoding radios and sent as "true" or "false".
	 */
	private boolean isUnicode = false;
	/**
	 * This is an instance field, so it survives view recreation of the same fragment instance.
	 * Senders load only on the instance's first onCreateView; a recreated view gets the loaded list.
	 */
	private boolean isRestart = false;
	String countryCode;
	Account account;
	TextView creditTextView;
	/**
	 * Balance read from the account in setItems and refreshed only after a successful send; the
	 * credit radios display it minus the chosen count.
	 */
	int credit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragment = inflater.inflate(R.layout.fragment_send_message, container,
				false);
		edtPhoneNumber = (EditText) fragment.findViewById(R.id.txtPhoneNumber);
		spnCountry = (Spinner) fragment.findViewById(R.id.spinerCountry);
		tvLocation = (TextView) fragment.findViewById(R.id.lblLocation);
		spnSender = (Spinner) fragment.findViewById(R.id.spinerSender);
		lnProgressBar = (LinearLayout) fragment
				.findViewById(R.id.ln_progress_bar);
		radioStandard = (RadioButton) fragment.findViewById(R.id.radio_standard);
		radioUnicode = (RadioButton) fragment.findViewById(R.id.radio_unicode);
		radioOneCredit = (RadioButton) fragment
				.findViewById(R.id.radio_onecreadit);
		radioTwoCredit = (RadioButton) fragment
				.findViewById(R.id.radio_twocredit);
		radioThreeCredit = (RadioButton) fragment
				.findViewById(R.id.radio_threecredit);
		txtContent = (EditText) fragment.findViewById(R.id.txtContent);
		txtLenth = (TextView) fragment.findViewById(R.id.txtLength);
		btnSubmit = (Button) fragment.findViewById(R.id.btnSend);
		btnSubmit.setClickable(true);
		creditTextView = (TextView) fragment.findViewById(R.id.textViewCredit);
		account = ((AccountActivity) getActivity()).getAccount();
		setItems();
		// This controller serves the sender load; submit installs a different controller on the
		// same account before sending.
		account.setRunController(new RunController() {

			@Override
			public void start() {
				lnProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void end() {
				lnProgressBar.setVisibility(View.GONE);
				switch (account.getRstCode()) {
				case Def.RST_CODE_GET_SENDER_CANT_GET:
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.login_server_error),
							Toast.LENGTH_LONG).show();
					// falls through to fill the sender list
				case Def.RST_CODE_GET_SENDER_SUCCESS:
					// A null list leaves the spinner empty, which submit then rejects with "Choose
					// a sender".
					lstSender = account.getSender();
					if (lstSender != null) {
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								getActivity(), R.layout.item_spinner, lstSender);
						spnSender.setAdapter(adapter);
					}
					break;
				default:
					break;
				}
			}
		});
		if (!isRestart) {
			account.loadSender();
			isRestart = !isRestart;
		} else if (lstSender != null) {
			spnSender.setAdapter(new ArrayAdapter<String>(getActivity(),
					R.layout.item_spinner, lstSender));
		}

		return fragment;
	}

	private void setItems() {
		// The first display shows the full balance; the credit radio handlers below show it less
		// the chosen count.
		credit = account.getCredit();
		creditTextView.setText(getResources().getString(R.string.menu_credit)
				+ ": " + credit);
		spnCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// The label's last space-separated token, stripped of parentheses, is used as the
				// code: "Name (44)" gives "44" and shows "+44".
				countryCode = parent.getItemAtPosition(pos).toString();
				String[] list = countryCode.split(" ");
				countryCode = list[list.length - 1];
				countryCode = countryCode.replace("(", "").replace(")", "");
				tvLocation.setText("+" + countryCode);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		radioStandard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The recount reads the radios' checked state, not isUnicode or
				// numberOfcreditToSend, so setting those fields after it does not change the new
				// limit.
				calculateNumberOfCharacter();
				isUnicode = false;
			}
		});

		radioUnicode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calculateNumberOfCharacter();
				isUnicode = true;
			}
		});

		radioOneCredit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calculateNumberOfCharacter();
				numberOfcreditToSend = 1;
				// Shows the projected balance, e.g. credit 20 with one credit shows 19; the stored
				// credit is not changed here.
				creditTextView.setText(getResources().getString(
						R.string.menu_credit)
						+ ": "
						+ (credit - numberOfcreditToSend));
			}
		});

		radioTwoCredit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calculateNumberOfCharacter();
				numberOfcreditToSend = 2;
				// Same projection with two credits: 20 shows 18.
				creditTextView.setText(getResources().getString(
						R.string.menu_credit)
						+ ": "
						+ (credit - numberOfcreditToSend));
			}
		});

		radioThreeCredit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calculateNumberOfCharacter();
				numberOfcreditToSend = 3;
				// Same projection with three credits: 20 shows 17.
				creditTextView.setText(getResources().getString(
						R.string.menu_credit)
						+ ": "
						+ (credit - numberOfcreditToSend));
			}
		});

		txtContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// The recount may call setText on txtContent, which fires this watcher again; that
			// second pass finds the text within the limit and only updates the counter.
			@Override
			public void afterTextChanged(Editable s) {
				// This will be called anytime the text is changed
				calculateNumberOfCharacter();

			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Input is checked in order: connection, message text, phone number, sender; the
				// first failure shows a toast and nothing is sent.
				if (!Util.isOnline(getActivity())) {
					Toast.makeText(getActivity(),
							getResources().getString(R.string.check_internet),
							Toast.LENGTH_SHORT).show();
				} else {

					String mess = txtContent.getText().toString();
					// The spinner is empty when no senders were loaded.
					String from = spnSender.getSelectedItem() == null ? null
							: spnSender.getSelectedItem().toString();

					String number = edtPhoneNumber.getText().toString();

					// content
					if (mess == null || mess.equals("")) {
						Toast.makeText(getActivity(), "Message Content Error !!!",
								Toast.LENGTH_SHORT).show();

					} else {

						// phone
						if (number == null || number.equals("")) {
							Toast.makeText(getActivity(), "Input phone number",
									Toast.LENGTH_SHORT).show();
						} else if (from == null) {
							Toast.makeText(getActivity(), "Choose a sender",
									Toast.LENGTH_SHORT).show();
						} else {
							// Leading zeros are dropped before the country code is prefixed: code
							// "44" and "0712" give "44712".
							while (number.startsWith("0"))
								number = number.substring(1);

							String to = countryCode + number;

							// Both keyboards are closed before the request starts.
							Util.closeKeyboard(getActivity(), txtContent);
							Util.closeKeyboard(getActivity(), edtPhoneNumber);

							account.setRunController(new RunController() {
								@Override
								public void start() {
									lnProgressBar.setVisibility(View.VISIBLE);
								}

								@Override
								public void end() {
									lnProgressBar.setVisibility(View.GONE);

									// Each known result code maps to its own toast; any other code
									// ends with only the progress bar hidden.
									switch (account.getRstCode()) {
									case Def.RST_CODE_SEND_MESSAGE_SUCCESS:
										sendMessageSuccess();
										break;
									case Def.RST_CODE_SEND_MESSAGE_ERROR_INSERT:
										Toast.makeText(
												getActivity(),
												getResources()
														.getString(
																R.string.send_message_fail_error_insert),
												Toast.LENGTH_SHORT).show();
										break;
									case Def.RST_CODE_SEND_MESSAGE_ERROR_SEND_FAILED:
										Toast.makeText(
												getActivity(),
												getResources()
														.getString(
																R.string.send_message_fail_error_send_fail),
												Toast.LENGTH_SHORT).show();
										break;
									case Def.RST_CODE_SEND_MESSAGE_ERROR_CREDIT:
										Toast.makeText(
												getActivity(),
												getResources()
														.getString(
																R.string.send_message_fail_error_credit),
												Toast.LENGTH_SHORT).show();
										break;
									case Def.RST_CODE_SEND_MESSAGE_ERROR_OTHER:
										Toast.makeText(
												getActivity(),
												getResources()
														.getString(
																R.string.send_message_fail_error_other),
												Toast.LENGTH_SHORT).show();
										break;
									case Def.RST_CODE_SEND_MESSAGE_ERROR_UPDATE:
										Toast.makeText(
												getActivity(),
												getResources()
														.getString(
																R.string.send_message_fail_error_update),
												Toast.LENGTH_SHORT).show();
										break;
									default:
										break;
									}
								}
							});
							// Encoding and credit count go as strings, e.g. "false" and "2";
							// countryCode is sent both inside the number and on its own.
							account.sendMessage(mess, from, to, isUnicode + "",
									countryCode, numberOfcreditToSend + "");

						}
					}
				}
			}
		});

		// The phone field accepts at most 11 characters.
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(11);
		edtPhoneNumber.setFilters(FilterArray);

		// Runs once so the counter shows the starting limit before any typing.
		calculateNumberOfCharacter();
	}

	/**
	 * Deducts the chosen credits from the fragment's cached balance rather than a fresh read, then
	 * gives the result to the account and the activity: credit 20 sent with 3 credits leaves 17.
	 */
	private void sendMessageSuccess() {
		Toast.makeText(getActivity(),
				getResources().getString(R.string.send_message_success),
				Toast.LENGTH_SHORT).show();
		txtContent.setText("");
		edtPhoneNumber.setText("");
		account.setCredit(credit - numberOfcreditToSend);
		credit = account.getCredit();
		((AccountActivity) getActivity()).updateCredit(credit);
		creditTextView.setText(getResources().getString(R.string.menu_credit)
				+ ": " + credit);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void calculateNumberOfCharacter() {
		// Limits by encoding and credit count are unicode 70, 126, 189 and standard 160, 306, 459;
		// if no pair is checked, maxlength keeps its previous value.
		if (radioUnicode.isChecked()) {
			if (radioOneCredit.isChecked())
				maxlength = 70;
			else if (radioTwoCredit.isChecked()) {
				maxlength = 126;
			} else if (radioThreeCredit.isChecked()) {
				maxlength = 189;
			}
		} else if (radioStandard.isChecked()) {
			if (radioOneCredit.isChecked())
				maxlength = 160;
			else if (radioTwoCredit.isChecked()) {
				maxlength = 306;
			} else if (radioThreeCredit.isChecked()) {
				maxlength = 459;
			}
		}

		int actuaLength = txtContent.length();
		content = txtContent.getText().toString();
		// Longer text is cut to the limit, the counter shows 0 and the cursor moves to the end:
		// unicode with two credits and 130 characters keeps 126, while 100 characters shows 26
		// left.
		if (actuaLength > maxlength) {
			txtContent.setText(content.substring(0, maxlength));
			txtLenth.setText("0 ");
			Editable etext = txtContent.getText();
			Selection.setSelection(etext, maxlength);
		} else {
			txtLenth.setText((maxlength - actuaLength) + " ");
		}
		// Leading zeros are stripped from the phone field on every recount, so typing in the
		// message also rewrites it: "007" becomes "7".
		String number = edtPhoneNumber.getText().toString();
		while (number.startsWith("0"))
			number = number.substring(1);
		edtPhoneNumber.setText(number);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
