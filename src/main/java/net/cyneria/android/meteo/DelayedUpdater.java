/*
 * Waits about one second on its own thread, then runs WidgetUpdater's two refresh calls for every
 * context-level widget update.
 */
package net.cyneria.android.meteo;

import android.appwidget.AppWidgetManager;
import android.content.Context;

class DelayedUpdater implements Runnable {

	Context appContext = null;

	public DelayedUpdater(Context c) {
		appContext = c;
	}

	public void run() {
		try {
			Thread.sleep(1000);
		} catch (Exception e) {
		}
		AppWidgetManager awm = AppWidgetManager.getInstance(appContext);
		net.cyneria.android.weather.WidgetUpdater.updateAll(appContext, awm);
		net.cyneria.android.weather.WidgetUpdater.updateAllWidgets(appContext, false);
		// Clearing this lets WidgetApp.startUpdater start a new updater for the next batch.
		WidgetApp.updater = null;
	}
}
