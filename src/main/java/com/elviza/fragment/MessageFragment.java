/*
 * Lists the account's messages in a ListView, with an empty-state label when there are none.
 * Offline, it shows the message list the account already holds. Online, it installs a
 * RunController on the shared Account whose end callback rebuilds the adapter from the loaded
 * list, stores the count in preferences and updates the activity's menu, and then it starts
 * loadMessage.
 */
package com.elviza.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elviza.AccountActivity;
import com.elviza.R;
import com.elviza.adapter.MessageAdapter;
import com.elviza.common.Def;
import com.elviza.common.Util;
import com.elviza.object.Account;
import com.elviza.object.Message;
import com.elviza.object.PrefUtils;
import com.elviza.object.RunController;

import java.util.ArrayList;

public class MessageFragment extends Fragment {
	View fragment;
	LinearLayout lnProgressBar;
	ArrayList<Message> data = new ArrayList<Message>();
	MessageAdapter adapter;
	ListView lvMessage;
	Account account;
	TextView nodata;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragment = inflater.inflate(R.layout.fragment_show_message, container,
				false);
		lnProgressBar = (LinearLayout) fragment
				.findViewById(R.id.ln_progress_bar);
		lvMessage = (ListView) fragment.findViewById(R.id.list_view_general);
		account = ((AccountActivity) getActivity()).getAccount();
		nodata = (TextView) fragment.findViewById(R.id.iv_empty);
		if (!Util.isOnline(getActivity())) {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.check_internet),
					Toast.LENGTH_SHORT).show();
			// A null list leaves the ListView without an adapter; the check below still shows the
			// empty label.
			data = account.getMessageList();
			if (data != null) {
				adapter = new MessageAdapter(getActivity(), data, account);
				lvMessage.setAdapter(adapter);
			}
			
			if(data==null || data.size() == 0) {
				nodata.setVisibility(View.VISIBLE);
			}
				
		} else {
			account.setRunController(new RunController() {

				@Override
				public void start() {
					lnProgressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void end() {
					lnProgressBar.setVisibility(View.GONE);
					if (account.getRstCode() == Def.RST_CODE_GET_MESSAGE_CANT_GET) {
						Toast.makeText(
								getActivity(),
								getResources().getString(
										R.string.cant_get_message),
								Toast.LENGTH_SHORT).show();
					} else {
						data = account.getMessageList();
						// A null result becomes an empty list, so the size calls below work and
						// the saved count is 0.
						if (data == null) {
							data = new ArrayList<Message>();
						}
						adapter = new MessageAdapter(getActivity(), data,
								account);

						lvMessage.setAdapter(adapter);
						if (data == null || data.size() == 0) {
							nodata.setVisibility(View.VISIBLE);
						}
						// The count is saved as a string under the "__MESSAGE__" key, so 3
						// messages store "3", and the same number is sent to the activity's menu.
						PrefUtils.saveToPrefs(getActivity(),
								"__MESSAGE__", "" + data.size());
						((AccountActivity) getActivity())
								.setMessageInMenu(data.size());
					}
				}
			});
			// Called after setRunController so the load reports through the controller above.
			account.loadMessage();
		}

		return fragment;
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
