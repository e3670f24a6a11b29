/*
 * Binds a list of Message objects to item_message rows. Each row shows the message's phone number,
 * text and date. Tapping the row or its circle button opens MessageActivity with the phone number
 * as title, the message text and a simplified form of the account. getCount and getItem read the
 * list passed to the constructor on every call.
 */
package com.elviza.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.elviza.MessageActivity;
import com.elviza.R;
import com.elviza.common.Def;
import com.elviza.object.Account;
import com.elviza.object.Message;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter {

	Activity activity;
	Resources resource;
	private final ArrayList<Message> data;
	private LayoutInflater inflater = null;
	Account account;

	public MessageAdapter(Activity activity, ArrayList<Message> data, Account account) {
		this.data = data;
		this.activity = activity;
		resource = activity.getResources();
		this.account = account;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the row id, so ids are not tied to a particular message and
		// change if the list is reordered.
		return position;
	}

	@SuppressLint("InflateParams") public View getView(int position, View convertView, ViewGroup parent) {
		final Message entry = (Message) getItem(position);
		View vi = convertView;

		// A recycled row is reused as is; only a missing one is inflated, with no parent, which
		// the lint suppression covers.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.item_message, null);
		}

		LinearLayout itemMessage = (LinearLayout) vi
				.findViewById(R.id.item_message);
		TextView phoneNumber = (TextView) vi.findViewById(R.id.phone_num);
		TextView message = (TextView) vi.findViewById(R.id.message);
		TextView date = (TextView) vi.findViewById(R.id.date);
		CircleButton icMessage = (CircleButton) vi
				.findViewById(R.id.ic_message_number);

		phoneNumber.setText(entry.getPhoneNumber());
		message.setText(entry.getMess());
		date.setText(entry.getDate());

		// Listeners are set on every bind and replace those from the row's previous use, so a
		// recycled view opens the entry now shown.
		icMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMessageAct(entry);
			}
		});

		itemMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMessageAct(entry);
			}
		});

		return vi;
	}

	private void startMessageAct(Message entry) {
		Intent intent = new Intent(activity, MessageActivity.class);
		intent.putExtra(Def.EXTRA_TITLE, entry.getPhoneNumber());
		intent.putExtra(Def.EXTRA_MESSAGE, entry.getMess());
		// Passes the account under the "account" key, as produced by getSimpleAccount.
		intent.putExtra("account", account.getSimpleAccount());
		activity.startActivity(intent);
	}


}
