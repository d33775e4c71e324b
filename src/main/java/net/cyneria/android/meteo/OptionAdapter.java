/*
 * Spinner adapter for SpinnerOption entries, using the platform item row and the app's spinner
 * drop-down.
 */
package net.cyneria.android.meteo;

import android.content.Context;
import android.widget.ArrayAdapter;

class OptionAdapter extends ArrayAdapter {

	public OptionAdapter(Context context) {
		super(context, android.R.layout.simple_spinner_item);
		setDropDownViewResource(R.layout.spinner);
	}

}
