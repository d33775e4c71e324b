/*
 * Background job that computes almanac text from the builder's start time and station coordinates,
 * stores it in rawData, then posts EFEMERIDES_OK.
 */
package net.cyneria.android.pages;

import net.cyneria.android.meteo2.MeteoParser;

class EphemerisRunnable implements Runnable {

	final MeteoPageBuilder owner;
	EphemerisRunnable(MeteoPageBuilder owner)
	{
		this.owner = owner;
	}
	
    public void run() {
        owner.rawData =  MeteoParser.buildAlmanac(owner.startTime, owner.settings.station.latitude, owner.settings.station.longitude);
		owner.onClickPage(MeteoPageBuilder.EFEMERIDES_OK);
    }
}
