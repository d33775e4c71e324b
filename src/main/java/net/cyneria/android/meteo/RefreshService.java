/*
 * Refreshes widgets on a worker thread per request, and stops the service after five straight runs
 * with neither Main nor an active widget.
 */
package net.cyneria.android.meteo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import net.cyneria.android.weather.WidgetHolder;
import net.cyneria.android.weather.WidgetUpdater;

class RefreshService extends Service implements Runnable {

	private int pendingTime = -1;

	private int countdown = 5;

	public synchronized void scheduleRefresh(boolean urgent) {
		if (pendingTime != -1)
			return;

		int actual = (int) (System.currentTimeMillis() / 60000);
		// Urgent stores 5, so run passes true to updateAllWidgets; otherwise true is passed only
		// when the epoch minute mod 30 is 5, e.g. minute 65.
		pendingTime = !urgent ? actual : 5;
		new Thread(this).start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// Stops the service after several idle runs with no app and no active widgets.
	@Override
	public void run() {
		if (Main.instance != null || WidgetHolder.countActive() > 0) {
			countdown = 5;
			WidgetUpdater.updateAllWidgets(getApplicationContext(), pendingTime % 30 == 5);
		} else if (--countdown == 0)
			Servicio.stop(getApplicationContext());
		pendingTime = -1;
	}
}
