/*
 * Shows the account's credit balance and offers five fixed credit purchases. On view creation it
 * takes the Account from the hosting AccountActivity. Offline, it shows the stored credit at once
 * with a warning. Online, it installs a RunController that shows a progress bar on start and on
 * end either reports failure or shows the new credit and passes it to the activity, then asks the
 * account to load credit. Each button hands a purchase request to the activity.
 */
package com.elviza.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elviza.AccountActivity;
import com.elviza.R;
import com.elviza.common.Def;
import com.elviza.common.Util;
import com.elviza.object.Account;
import com.elviza.object.RunController;

public class CreditFragment extends Fragment {
	View fragment;
	TextView txtNumCredit;
	LinearLayout lnProgressBar;
	Account account;
	Button buy10Credit;
	Button buy50Credit;
	Button buy100Credit;
	Button buy300Credit;
	Button buy500Credit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragment = inflater.inflate(R.layout.fragment_credit, container, false);
		txtNumCredit = (TextView) fragment
				.findViewById(R.id.lb_availableCreditNew);
		lnProgressBar = (LinearLayout) fragment
				.findViewById(R.id.ln_progress_bar);
		buy10Credit = (Button) fragment.findViewById(R.id.buy10credit);
		buy50Credit = (Button) fragment.findViewById(R.id.buy50credit);
		buy100Credit = (Button) fragment.findViewById(R.id.buy100credit);
		buy300Credit = (Button) fragment.findViewById(R.id.buy300credit);
		buy500Credit = (Button) fragment.findViewById(R.id.buy500credit);

		// The hosting activity must be an AccountActivity or this cast fails; the same Account is
		// read later by the callbacks and by resetCredit.
		account = ((AccountActivity) getActivity()).getAccount();

		if (!Util.isOnline(getActivity())) {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.check_internet),
					Toast.LENGTH_SHORT).show();
			txtNumCredit.setText("" + account.getCredit());
		} else {
			// The controller is registered before loadCredit is called, so it is in place for that
			// load's start and end.
			account.setRunController(new RunController() {
				@Override
				public void start() {
					lnProgressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void end() {
					lnProgressBar.setVisibility(View.GONE);
					// On failure the label keeps its inflated text; only a successful result
					// updates both the label and the activity's copy of the credit.
					if (account.getRstCode() == Def.RST_CODE_GET_CREDIT_CANT_GET) {
						Toast.makeText(
								getActivity(),
								getResources().getString(
										R.string.cant_get_credit),
								Toast.LENGTH_SHORT).show();
					} else {
						txtNumCredit.setText("" + account.getCredit());
						((AccountActivity) getActivity()).updateCredit(account
								.getCredit());
					}
				}
			});
			account.loadCredit();
		}

		setButton();
		return fragment;
	}

	private void setButton() {
		// Each listener passes a fixed string, the currency resource and a credit count (10 here)
		// to the activity; the five listeners differ only in the string and the count.
		buy10Credit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((AccountActivity) getActivity()).buyCredit(
						"1", getResources()
								.getString(R.string.currency), 10);
			}
		});

		buy50Credit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((AccountActivity) getActivity()).buyCredit(
						"4", getResources()
								.getString(R.string.currency), 50);
			}
		});

		buy100Credit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((AccountActivity) getActivity()).buyCredit(
						"7", getResources()
								.getString(R.string.currency), 100);
			}
		});

		buy300Credit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((AccountActivity) getActivity()).buyCredit(
						"18", getResources()
								.getString(R.string.currency), 300);
			}
		});

		buy500Credit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((AccountActivity) getActivity()).buyCredit(
						"28.5", getResources()
								.getString(R.string.currency), 500);
			}
		});
	}

	/**
	 * Redraws from the account's current value without loading; onCreateView must have run first
	 * so the label and account are set.
	 */
	public void resetCredit() {
		txtNumCredit.setText("" + account.getCredit());
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
