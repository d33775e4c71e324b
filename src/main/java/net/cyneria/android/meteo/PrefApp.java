/*
 * Shows the app preference screen and gives static readers for two of its settings from the
 * default shared preferences.
 */
package net.cyneria.android.meteo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class PrefApp extends PreferenceActivity {

	public static boolean isFilterEnabled(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Filtering counts as on until the user turns it off.
		return prefs.getBoolean("filtra_obs", true);
	}

	public static int getInitPlace(Context context) {
		String value = "";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		value = prefs.getString("init_lugar", "0");
		// Stored as text, so a value like "2" becomes 2; missing gives 0 and non-numeric text
		// throws NumberFormatException.
		return Integer.parseInt(value);
	}

	public static void start(Context context) {
		Intent i = new Intent(context, PrefApp.class);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefsapp);
	}

}
