/*
 * Shows a signed-in account. onCreate rebuilds the Account from the "account" string-array extra,
 * writes its credit to the credit menu label and to preferences, and puts the message fragment in
 * fragment_container. Each menu button then swaps in its own fragment. buyCredit asks Billing for
 * payment, then asks the server to add credits and refreshes the labels when the answer succeeds.
 * getAccount, setMessageInMenu and updateCredit are public so other classes can reach the account
 * and the labels.
 */
package com.elviza;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import billing.Billing;

import com.elviza.common.Def;
import com.elviza.fragment.CreditFragment;
import com.elviza.fragment.MessageFragment;
import com.elviza.fragment.SendFragment;
import com.elviza.object.Account;
import com.elviza.object.PrefUtils;
import com.elviza.object.RunController;

/**
 * Hosts the message, send and credit fragments, swapped by its menu.
 */
public class AccountActivity extends Activity {

	private Account account;
	private Button menuMessage, menuCredit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);

		// Entries follow getSimpleAccount's order; index 3 goes through Integer.parseInt, which
		// throws on text such as "".
		String[] simpleAccount = getIntent().getStringArrayExtra("account");
		account = new Account(simpleAccount[0], simpleAccount[1], simpleAccount[2]);
		account.setCredit(Integer.parseInt(simpleAccount[3]));

		menuMessage = (Button) findViewById(R.id.menu_message);
		menuCredit = (Button) findViewById(R.id.menu_credit);
		setMenu(menuMessage, Def.TYPE_CHANGE_FRAGMENT_MESSAGE);
		setMenu((Button) findViewById(R.id.menu_send), Def.TYPE_CHANGE_FRAGMENT_SEND);
		setMenu(menuCredit, Def.TYPE_CHANGE_FRAGMENT_CREDIT);

		updateCredit(account.getCredit());
		changeFragment(Def.TYPE_CHANGE_FRAGMENT_MESSAGE);
	}

	private void setMenu(Button button, final int type) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeFragment(type);
			}
		});
	}

	/**
	 * Any other type gives the message fragment. commit only queues the replace, which runs later
	 * on the main looper.
	 */
	private void changeFragment(int type) {
		Fragment fragment;
		switch (type) {
		case Def.TYPE_CHANGE_FRAGMENT_SEND:
			fragment = new SendFragment();
			break;
		case Def.TYPE_CHANGE_FRAGMENT_CREDIT:
			fragment = new CreditFragment();
			break;
		default:
			fragment = new MessageFragment();
			break;
		}
		getFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, fragment).commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// An answer that comes after the screen is gone is dropped.
		account.setRunController(null);
	}

	public Account getAccount() {
		return account;
	}

	/**
	 * A count of 1 gives the menu_message text followed by " (1)".
	 */
	public void setMessageInMenu(int count) {
		menuMessage.setText(getResources().getString(R.string.menu_message)
				+ " (" + count + ")");
	}

	public void updateCredit(int credit) {
		menuCredit.setText(getResources().getString(R.string.menu_credit)
				+ ": " + credit);
		PrefUtils.saveToPrefs(this, "__CREDIT__", credit + "");
	}

	public void buyCredit(String amount, String currency, int credits) {
		if (!Billing.pay(amount, currency)) {
			toast(R.string.buy_unpaid);
			return;
		}
		// This replaces any controller a fragment set, so an answer still pending for that
		// fragment also ends here.
		account.setRunController(new RunController() {
			@Override
			public void start() {
			}

			@Override
			public void end() {
				// Account.done has already taken the total from the answer, e.g. 2 held plus 10
				// bought gives 12.
				if (account.getRstCode() == Def.RST_CODE_ADD_CREDIT_SUCCESS) {
					updateCredit(account.getCredit());
					Fragment fragment = getFragmentManager().findFragmentById(
							R.id.fragment_container);
					if (fragment instanceof CreditFragment) {
						((CreditFragment) fragment).resetCredit();
					}
				} else {
					toast(R.string.add_credit_fail);
				}
			}
		});
		account.addCredit(credits);
	}

	private void toast(int id) {
		Toast.makeText(this, getResources().getString(id), Toast.LENGTH_SHORT)
				.show();
	}
}
