package net.cyneria.android.pages;

import net.cyneria.android.meteo.Main;
import net.cyneria.android.weather.WidgetUpdater;

class AlertRefreshRunnable implements Runnable {

	AlertRefreshRunnable()
	{
	}
	
    public void run() {
    	Main activity = Main.instance;
    	if (activity!=null)
    	{
    		WidgetUpdater.fetchHourlyForecast(activity, activity.widgetInfo.station.postalCode);
    	}
    }
}
