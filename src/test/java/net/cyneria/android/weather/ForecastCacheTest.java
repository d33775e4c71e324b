/*
 * Checks the age rules for WidgetUpdater's forecast files in the datos directory: when
 * fetchForecast and fetchHourlyForecast go to the network again, and when readCachedForecast and
 * readCachedHourly still return the stored file. The served pages contain "nuevo", so fetched can
 * tell a refetched file from one written by cached, which fills it with a run of "x" and sets its
 * modification time.
 */
package net.cyneria.android.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.cyneria.android.meteo.AppRun;

/**
 * How long fetched forecasts are kept, and when they are fetched again.
 */
@RunWith(RobolectricTestRunner.class)
public class ForecastCacheTest {
    private static final long HOUR = 3600 * 1000L;
    private final Context app = RuntimeEnvironment.getApplication();
    private File daily;
    private File hourly;

    @Before
    public void setUp() throws Exception {
        AppRun.serve();
        AppRun.put("www.aemet.es/es/eltiempo/prediccion/municipios/50297",
                "<span>Capital:</span>Zaragoza(altitud:<table><tr><td>nuevo</td></tr></table>");
        AppRun.put("www.aemet.es/es/eltiempo/prediccion/municipios/horas/50297",
                "<span>Capital:</span>Zaragoza(altitud:<div class=\"contenedor_grafica_popups\">nuevo<div class=\"contenedor_central_dch\">");
        daily = new File(app.getDir("datos", 0), "50297.txt");
        hourly = new File(app.getDir("datos", 0), "50297-hh.txt");
    }

    /**
     * Set once per test instance, and all ages are measured from it, so a slow run makes the files
     * slightly older than written when WidgetUpdater reads its own clock.
     */
    private final long now = System.currentTimeMillis();

    private static void cached(File file, int bytes, long modified) throws Exception {
        Files.write(file.toPath(), "x".repeat(bytes).getBytes());
        assertTrue(file.setLastModified(modified));
    }

    private static boolean fetched(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath())).contains("nuevo");
    }

    @Test
    public void dailyForecastRefetchedAfterTenHoursAndReadForThirtySix() throws Exception {
        // A 300-byte file 9 h 59 min old is kept, while a 200-byte file only an hour old is
        // fetched again, so size counts as well as age; at exactly ten hours the file is
        // refetched.
        cached(daily, 300, now - (9 * HOUR + 59 * 60000));
        WidgetUpdater.fetchForecast(app, "50297");
        assertEquals(false, fetched(daily));
        cached(daily, 200, now - HOUR);
        WidgetUpdater.fetchForecast(app, "50297");
        assertTrue(fetched(daily));
        cached(daily, 300, now - (10 * HOUR));
        WidgetUpdater.fetchForecast(app, "50297");
        assertTrue(fetched(daily));

        // The stored forecast is still read at 36 h 59 min, and at 37 hours the read returns null.
        cached(daily, 300, now - (36 * HOUR + 59 * 60000));
        assertEquals(300, WidgetUpdater.readCachedForecast(app, "50297").length());
        cached(daily, 300, now - (37 * HOUR));
        assertNull(WidgetUpdater.readCachedForecast(app, "50297"));
    }

    @Test
    public void hourlyForecastAgeCountsClockHours() throws Exception {
        // hourStart is the start of the current clock hour; at 14:20 it is 14:00, so a file from
        // 13:00 is kept and one from 12:59:59.999 is fetched again. Reading accepts files up to
        // six hours before hourStart and returns null one millisecond beyond that.
        long hourStart = now - now % HOUR;
        cached(hourly, 300, hourStart - HOUR);
        WidgetUpdater.fetchHourlyForecast(app, "50297");
        assertEquals(false, fetched(hourly));
        cached(hourly, 300, hourStart - HOUR - 1);
        WidgetUpdater.fetchHourlyForecast(app, "50297");
        assertTrue(fetched(hourly));

        cached(hourly, 300, hourStart - 6 * HOUR);
        assertEquals(300, WidgetUpdater.readCachedHourly(app, "50297").length());
        cached(hourly, 300, hourStart - 6 * HOUR - 1);
        assertNull(WidgetUpdater.readCachedHourly(app, "50297"));
    }
}
