/*
 * Sets Account.server from the server_url resource when the process starts, before any activity
 * runs.
 */
package com.elviza;

import android.app.Application;

import com.elviza.object.Account;

public class App extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Account.server = getString(R.string.server_url);
	}
}
