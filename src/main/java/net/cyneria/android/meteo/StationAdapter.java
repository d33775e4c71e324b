/*
 * Spinner adapter holding Station objects for UserEdit, with the platform row and app drop-down
 * layouts.
 */
package net.cyneria.android.meteo;

import android.content.Context;
import android.widget.ArrayAdapter;

class StationAdapter extends ArrayAdapter {

	public StationAdapter(Context context) {
		super(context, android.R.layout.simple_spinner_item);
		setDropDownViewResource(R.layout.spinner);
	}

}
