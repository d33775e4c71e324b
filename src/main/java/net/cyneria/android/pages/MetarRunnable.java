/*
 * Background job that stores the report built from the station's ICAO code in rawData, then posts
 * METARYTAFOR_OK to redraw.
 */
package net.cyneria.android.pages;

import net.cyneria.android.meteo2.UsnoAlmanacRequest;

class MetarRunnable implements Runnable {

	final MeteoPageBuilder owner;
	MetarRunnable(MeteoPageBuilder owner)
	{
		this.owner = owner;
	}
	
    public void run() {
        owner.rawData =  UsnoAlmanacRequest.buildReport(owner.settings.station.icao);
		owner.onClickPage(MeteoPageBuilder.METARYTAFOR_OK);
    }
}
