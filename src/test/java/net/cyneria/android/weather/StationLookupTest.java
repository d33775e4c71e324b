/*
 * Checks StationLookup and WidgetUpdater.nearestPlace against locations fed through Robolectric's
 * shadow LocationManager. With no simulated location the lookups answer with LEZG and 9434,ar;
 * after locate they follow the new point. stationsInRegion and nearbyStations return arrays whose
 * unused slots are null, and the fill methods write code and name pairs into the caller's array,
 * leaving the rest null.
 */
package net.cyneria.android.weather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Finding places: nearest airport and station, nearby and in-region lists, codes by province.
 */
@RunWith(RobolectricTestRunner.class)
public class StationLookupTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Feeds a network-provider fix to the shadow LocationManager, which the lookups then use in
     * place of their default place.
     */
    private void locate(double latitude, double longitude) {
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(here);
    }

    @Test
    public void nearestAirportAndStationFollowTheLocation() {
        assertEquals("LEZG", WidgetUpdater.nearestPlace(app).icao);
        assertEquals("9434,ar", StationLookup.nearestStation(app).icao);

        // Near Palma the airport is LEPA and the station B278,ib, whose forecast code is 07040.
        locate(39.60, 2.65);
        assertEquals("LEPA", WidgetUpdater.nearestPlace(app).icao);
        Station palma = StationLookup.nearestStation(app);
        assertEquals("B278,ib", palma.icao);
        assertEquals("07040", palma.forecastCode);
    }

    @Test
    public void nearbyAndRegionListsEndInNulls() {
        // Region ct has two stations, so the third slot is null, and highlightedName returns the
        // code part of the second one.
        Station[] region = StationLookup.stationsInRegion(app, "ct");
        assertEquals("0076,ct", region[0].icao);
        assertEquals("0201D,ct", region[1].icao);
        assertNull(region[2]);
        assertEquals("0201D", StationLookup.highlightedName(app, "ct"));

        // Near Zaragoza three stations come back, in the order 9434, 9244X and 9898, and the
        // fourth slot is null.
        Station[] near = StationLookup.nearbyStations(app, 41.65f, -0.9f);
        assertEquals(3, Arrays.asList(near).indexOf(null));
        assertEquals("9434,ar", near[0].icao);
        assertEquals("9244X,ar", near[1].icao);
        assertEquals("9898,ar", near[2].icao);
    }

    @Test
    public void forecastPlacesByProvinceOrNearness() {
        // names holds code and name pairs: province 28 yields three pairs and leaves the last two
        // slots null, while the nearby fill uses all eight slots for four places.
        String[] names = new String[8];
        StationLookup.fillNamesByCode(app, "28", names);
        assertArrayEquals(new String[] {"28079", "Madrid", "28005", "Alcalá de Henares", "28065", "Getafe", null, null}, names);
        assertEquals("15030", StationLookup.capitalName(app, "15"));

        names = new String[8];
        StationLookup.fillNearbyNames(app, 41.66f, -1.02f, names);
        assertArrayEquals(new String[] {"50297", "Zaragoza", "50272", "Utebo", "50067", "Calatayud", "50095", "Ejea de los Caballeros"}, names);
        assertEquals("ES243", StationLookup.findAlertName(app, "Zaragoza"));
    }
}
