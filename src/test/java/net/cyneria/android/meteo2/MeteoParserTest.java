/*
 * Exercises MeteoParser against pages registered on AppRun's served hosts: relay observations
 * picked by station and region, forecast pages cut down to the place name and the forecast markup,
 * and the almanac string of sun events. setUp serves the data before each test, and each test puts
 * its own page with AppRun.put before calling the parser. The almanac helper turns buildAlmanac's
 * comma-separated "name:minutes" list into a map.
 */
package net.cyneria.android.meteo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.cyneria.android.meteo.AppRun;
import net.cyneria.android.weather.Observation;

/**
 * MeteoParser's relay observations, forecast pages and almanac, read from the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class MeteoParserTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        AppRun.serve();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void relayObservationIsTheLineOfItsStation() throws Exception {
        // The relay page for region ar lists its stations on the first line and holds a data line
        // only for 9244X, so both the 9434 request and the md request return false.
        AppRun.put("www.meteo-relay.example/tt/ar",
                "9244X,9434\n9244X=sáb 12/12/2026 a las 07:00,4.1,18,ONO,35,NO,0.0,1021.8,+0.3,81,x\n");
        assertFalse(MeteoParser.updateWeather(app, "9434,ar", Observation.load(app, null)));
        assertFalse(MeteoParser.updateWeather(app, "9434,md", Observation.load(app, null)));

        // On success the observation is saved under its "station,region" key; the reloaded tick
        // must equal the current minute count since the epoch minus five, within one minute.
        assertTrue(MeteoParser.updateWeather(app, "9244X,ar", Observation.load(app, null)));
        Observation saved = Observation.load(app, "9244X,ar");
        assertEquals("4.1", saved.temperature);
        assertEquals("ONO 18", saved.wind);
        assertEquals((int) (System.currentTimeMillis() / 60000) - 5, saved.tick, 1);
    }

    @Test
    public void forecastPagesKeepPlaceAndTable() throws Exception {
        AppRun.put("www.aemet.es/es/eltiempo/prediccion/municipios/44216",
                "<p><span>Capital:</span>Teruel(altitud: 915 m)</p><table class=\"t\"><tr><td>Nieve</td></tr></table><table><tr><td>otra</td></tr></table>");
        // The place between "Capital:" and "(altitud" becomes the cabecera header, followed by the
        // first table only; the hourly page keeps the contenedor_grafica_popups div and cuts at
        // contenedor_central_dch.
        assertEquals("<span id=\"cabecera_localidad\">Localidad: <span id=\"cabecera_nombre\">Teruel</span></span>"
                + "<table class=\"t\"><tr><td>Nieve</td></tr></table>", MeteoParser.fetchForecast(app, "44216"));
        AppRun.put("www.aemet.es/es/eltiempo/prediccion/municipios/horas/44216",
                "<span>Capital:</span>Teruel(altitud: 915 m)<div class=\"contenedor_grafica_popups\" id=\"g\">12 h</div><div class=\"contenedor_central_dch\">resto");
        assertEquals("<span id=\"cabecera_localidad\">Localidad: <span id=\"cabecera_nombre\">Teruel</span></span>"
                + "<div class=\"contenedor_grafica_popups\" id=\"g\">12 h</div>", MeteoParser.fetchHourly(app, "44216"));
    }

    /**
     * A pair without a colon would throw here, so the helper expects every event in "name:minutes"
     * form.
     */
    private static Map<String, Integer> almanac(float latitude, float longitude) {
        // 2026-12-12 12:00 UT
        String raw = MeteoParser.buildAlmanac(1797076800000L, latitude, longitude);
        Map<String, Integer> events = new HashMap<>();
        for (String event : raw.split(",")) {
            String[] kv = event.split(":");
            events.put(kv[0], Integer.parseInt(kv[1]));
        }
        return events;
    }

    @Test
    public void almanacGivesSunEventsInMinutesWestAndEastOfGreenwich() {
        // Barcelona lies about 3.1 degrees east of Zaragoza, about 12 minutes at four minutes per
        // degree, which matches a transit at 11:46 against 11:58, so the minutes are counted in
        // UT.
        Map<String, Integer> zaragoza = almanac(41.666f, -1.0415f);
        assertEquals(5, zaragoza.size());
        assertEquals(11 * 60 + 58, zaragoza.get("Suntransit"), 2);
        assertEquals(7 * 60 + 24, zaragoza.get("Sunrise"), 3);
        assertTrue(zaragoza.get("Begin") < zaragoza.get("Sunrise"));
        assertTrue(zaragoza.get("Sunset") < zaragoza.get("End"));

        Map<String, Integer> barcelona = almanac(41.297f, 2.0785f);
        assertEquals(11 * 60 + 46, barcelona.get("Suntransit"), 2);
        assertEquals(7 * 60 + 11, barcelona.get("Sunrise"), 3);
    }
}
