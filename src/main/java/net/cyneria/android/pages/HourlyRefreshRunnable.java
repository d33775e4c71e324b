/*
 * Background job that refetches the hourly forecast for the main activity's station; it does
 * nothing while no activity instance exists.
 */
package net.cyneria.android.pages;

import net.cyneria.android.meteo.Main;
import net.cyneria.android.weather.WidgetUpdater;

class HourlyRefreshRunnable implements Runnable {

	HourlyRefreshRunnable()
	{
	}
	
    public void run() {
    	Main activity = Main.instance;
    	if (activity!=null)
    	{
    		WidgetUpdater.fetchHourlyForecast(activity, activity.widgetInfo.station.forecastCode);
    	}
    }
}
