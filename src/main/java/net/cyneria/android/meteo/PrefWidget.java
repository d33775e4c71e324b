/*
 * Edits one widget's background, colour set and clock style through a preference screen. open
 * copies the widget's values into default shared preferences and keeps the widget in a static
 * field; onDestroy reads them back, stores and redraws the widget, then clears the field. The
 * retained-instance pair carries the widget across a screen rotation.
 */
package net.cyneria.android.meteo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import net.cyneria.android.weather.WidgetHolder;
import net.cyneria.android.weather.WidgetUpdater;

public class PrefWidget extends PreferenceActivity {

	static WidgetHolder widgetConfig;
	ListPreference clockStylePref;

	/**
	 * Values are written as strings and committed before the screen starts, so onDestroy reads
	 * back these values unless the user changes them.
	 */
	public static void open(Context context, WidgetHolder widget) {
		widgetConfig = widget;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("background_color", widget.getBackground() + "");
		edit.putString("widget_color", widget.getColorSet() + "");
		edit.putString("estilo_reloj", widget.getClockStyle() + "");
		edit.commit();

		Intent i = new Intent(context, PrefWidget.class);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefswidget);
		// A screen recreated on rotation gets the widget back from the instance it replaces.
		if (widgetConfig == null)
			widgetConfig = (WidgetHolder)getLastNonConfigurationInstance();

		clockStylePref = (ListPreference)findPreference("estilo_reloj");
		// Type 3 keeps the clock styles from the XML, type 2 swaps in a second list, and any other
		// type disables the choice.
		switch (widgetConfig.widgetType) {
			case 3:
				break;
			case 2:
				clockStylePref.setEntries(R.array.estilo_reloj2_entrys);
				clockStylePref.setEntryValues(R.array.estilo_reloj2_values);
				break;
			default:
				clockStylePref.setEnabled(false);
				break;
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return widgetConfig;
	}

	@Override
	protected void onDestroy() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		int value;
		String str;

		str = prefs.getString("background_color", "0");
		value = Integer.parseInt(str);
		widgetConfig.setBackground(value);
		str = prefs.getString("widget_color", "0");
		value = Integer.parseInt(str);
		widgetConfig.setColorSet(value);
		str = prefs.getString("estilo_reloj", "1");
		value = Integer.parseInt(str);
		widgetConfig.setClockStyle(value);

		// A widget ID of 0 keeps the edits in memory only, with no save or redraw.
		if (widgetConfig.widgetId != 0) {
			WidgetHolder.saveWidget(this, widgetConfig);
			WidgetUpdater.pushWidgetUpdate(this, widgetConfig);
		}
		// Cleared so a later open starts fresh; onCreate needs open to have run first, or a
		// retained widget from the screen it replaces.
		widgetConfig = null;

		super.onDestroy();
	}
}
