/*
 * Shows one message's title and text from the intent's extras. Going back opens AccountActivity
 * again with the "account" array passed through unchanged, so whoever starts this screen must
 * include that extra.
 */
package com.elviza;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.elviza.common.Def;

public class MessageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);

		((TextView) findViewById(R.id.lblTitle)).setText(getIntent()
				.getStringExtra(Def.EXTRA_TITLE));
		((TextView) findViewById(R.id.lblMessage)).setText(getIntent()
				.getStringExtra(Def.EXTRA_MESSAGE));
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, AccountActivity.class);
		intent.putExtra("account", getIntent().getStringArrayExtra("account"));
		startActivity(intent);

		super.onBackPressed();
	}
}
