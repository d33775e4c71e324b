/*
 * Service that owns the static instance behind start, stop and requestUpdate, loads widget state
 * when created, and listens for screen on and off through ScreenReceiver until destroyed.
 * Orientation flips are tracked in landscape and reported to onOrientationChange.
 */
package net.cyneria.android.meteo;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import net.cyneria.android.weather.WidgetHolder;

public class Servicio extends RefreshService {

	/**
	 * Live service instance, or null when not running; start, stop and requestUpdate all check
	 * it.
	 */
	protected static Servicio instance = null;

	private ScreenReceiver receiver;

	Handler handler;

	public boolean landscape = false;

	public static void start(Context context) {
		if (instance == null) {
			Intent i = new Intent(context, Servicio.class);
			context.startService(i);
		}
	}

	/**
	 * Returns false without scheduling when the service is not running; callers must start it
	 * first.
	 */
	public static boolean requestUpdate(boolean urgent) {
		if (instance == null)
			return false;
		instance.scheduleRefresh(urgent);
		return true;
	}

	public static void stop(Context context) {
		if (instance != null) {
			Intent i = new Intent(context, Servicio.class);
			context.stopService(i);
		}
	}


	protected void onOrientationChange(boolean smallChange) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only a change between portrait and landscape calls the hook, always with true; other
		// orientation values leave landscape as it is.
		if (this.landscape) {
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				landscape = false;
				onOrientationChange(true);
			}
		} else {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				landscape = true;
				onOrientationChange(true);
			}
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		handler = new Handler();
		instance = this;
		WidgetHolder.loadAll(this.getApplicationContext());

		receiver = new ScreenReceiver();
		receiver.register(this);

	}

	@Override
	public void onDestroy() {
		// Removes the screen and tick receivers that onCreate registered.
		receiver.unregister(this);
		instance = null;
		super.onDestroy();
	}

}
