/*
 * Keeps a minute-tick receiver registered only while the screen is on: register adds the tick
 * receiver and screen on/off listening, screen events add or drop the tick receiver, and
 * unregister removes everything.
 */
package net.cyneria.android.meteo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

class ScreenReceiver extends BroadcastReceiver {

	private TimeTickReceiver timeTickReceiver = null;

	private void registerTick(Context context) {
		// The null check keeps a second screen-on from registering a duplicate tick receiver.
		if (timeTickReceiver == null) {
			timeTickReceiver = new TimeTickReceiver();
			IntentFilter tickFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
			context.registerReceiver(timeTickReceiver, tickFilter);
			timeTickReceiver.start(context, true);
		}
	}

	private void unregisterTick(Context context) {
		if (timeTickReceiver != null) {
			context.unregisterReceiver(timeTickReceiver);
			timeTickReceiver = null;
		}
	}

	public void register(Context context) {
		registerTick(context);
		context.registerReceiver(this, new IntentFilter(Intent.ACTION_SCREEN_ON));
		context.registerReceiver(this, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	public void unregister(Context context) {
		// One call drops both screen filters, since both were registered on this same receiver.
		context.unregisterReceiver(this);
		unregisterTick(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			registerTick(context);
		}
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			unregisterTick(context);
		}
	}

}
