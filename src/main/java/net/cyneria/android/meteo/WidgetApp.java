/*
 * Widget provider that starts the refresh service and keeps at most one DelayedUpdater pending per
 * update batch; the shown subclasses only set widgetType.
 */
package net.cyneria.android.meteo;

import android.appwidget.AppWidgetManager;
import android.content.Context;

public class WidgetApp extends ClickReceiver {

	static DelayedUpdater updater = null;

	protected int widgetType = 0;

	/**
	 * Synchronized so that update calls arriving together share one pending updater.
	 */
	private synchronized static void startUpdater(Context context) {
		if (updater == null) {
			updater = new DelayedUpdater(context.getApplicationContext());
			new Thread(updater).start();
		}
	}

	@Override
	public void onDisabled(Context context) {
		AppWidgetManager awm = AppWidgetManager.getInstance(context);
		net.cyneria.android.weather.WidgetUpdater.updateAll(context, awm);
	}

	@Override
	public void onUpdate(final Context context, AppWidgetManager awm, int[] appWidgetIds) {
		Servicio.start(context.getApplicationContext());
		startUpdater(context);
	}

}
