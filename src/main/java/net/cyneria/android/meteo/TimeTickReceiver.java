package net.cyneria.android.meteo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the minute tick and asks the service for a refresh.
 */
class TimeTickReceiver extends BroadcastReceiver {

	/**
	 * Asks for a refresh at once, urgent when the screen has just come on.
	 */
	public void start(Context context, boolean urgent) {
		// context is not used.
		Servicio.requestUpdate(urgent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every tick asks for a non-urgent refresh; only start can ask for an urgent one.
		Servicio.requestUpdate(false);
	}
}
