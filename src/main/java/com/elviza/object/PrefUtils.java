/*
 * Reads and writes string values in the app's default shared preferences.
 */
package com.elviza.object;

import android.content.Context;
import android.preference.PreferenceManager;

public class PrefUtils {

	@SuppressWarnings("deprecation")
	public static void saveToPrefs(Context context, String key, String value) {
		// apply updates memory at once and writes to disk in the background.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(key, value).apply();
	}

	@SuppressWarnings("deprecation")
	public static String getFromPrefs(Context context, String key,
			String defaultValue) {
		// defaultValue comes back when the key was never saved.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(key, defaultValue);
	}
}
