/*
 * Drives Main end to end under Robolectric. Each test writes the files that the local test servers
 * answer with, launches Main, and then follows page links through the WebView bridge or picks
 * context-menu items. It waits with AppRun.settle so the app's threads finish and their posts run
 * before the test reads the HTML last loaded into the WebView. Each test starts on an emptied data
 * folder with no widgets held in memory, and it ends with Main.instance cleared.
 */
package net.cyneria.android.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The jobs of the app's main screen: current weather, forecasts, images, ephemeris, METAR/TAF,
 * alerts, about, help and back, each through Main as the user reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Before
    public void setUp() throws Exception {
        // Clears and re-serves the data folder, so a file written by one test is never answered in
        // another.
        AppRun.serve();
        AppRun.freshProcess();
    }

    @After
    public void tearDown() {
        // Main keeps a static reference to itself, and it is cleared here so the next test's
        // launch does not find the previous activity.
        Main.instance = null;
    }

    @Test
    public void launcherShowsVersionNoticeThenWeatherFromMetar() throws Exception {
        // The report gives wind from 270° at 15 kt gusting 28 kt, CAVOK, a temperature of M02 and
        // Q1030; the assertions below expect these to become W, 28 km/h and 52 km/h (15 × 1.852 ≈
        // 27.8 and 28 × 1.852 ≈ 51.9), clear sky, -2 ºC and 1030 hPa.
        AppRun.report("metar", "LEZG", "LEZG 121030Z 27015G28KT CAVOK M02/M08 Q1030");
        Main main = AppRun.launch();
        String notice = AppRun.page(main);
        // Without versionSeen the launcher opens on the version notice, whose link leads to page
        // 1; the notice must show no /T/ marker.
        assertTrue(notice, notice.contains("java.onClickPage(1)"));
        assertFalse(notice.contains("/T/"));

        // Calling the bridge directly stands for the tap on that link, and settle then waits for
        // the weather fetch it starts.
        AppRun.bridge((WebView) main.findViewById(R.id.webView)).onClickPage(1);
        AppRun.settle();
        String weather = AppRun.text(AppRun.page(main));
        assertTrue(weather, weather.contains("Zaragoza"));
        assertTrue(weather, weather.contains("Temperatura -2 ºC"));
        assertTrue(weather, weather.contains("Presión 1030 hPa"));
        assertTrue(weather, weather.contains("Viento W 28 km/h"));
        assertTrue(weather, weather.contains("Racha 52 km/h"));
        assertTrue(weather, weather.contains("Despejado"));
        assertTrue(AppRun.page(main), AppRun.page(main).matches("(?s).*<img src=\"file://[^\"]+/I\\d+\\.png\".*"));
        // No slash-delimited word of the /T/ form may be left in the visible text of the weather
        // page.
        assertFalse(weather, weather.matches("(?s).*/[A-Za-z]+/.*"));
    }

    @Test
    public void nearestStationPlaceShowsRelayObservation() throws Exception {
        // With init_lugar set to 1, Main opens on the observation of the nearest station, which is
        // served from the relay file written below.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("init_lugar", "1").commit();
        // Fields after the station number and the date give, in the order asserted below:
        // temperature 4.8, wind 22 from NO, precipitation 0.6, pressure 1021.3 with trend +0.4,
        // and humidity 78.
        AppRun.put("www.meteo-relay.example/tt/ar",
                "9434=sáb 12/12/2026 a las 07:00,4.8,22,NO,41,NO,0.6,1021.3,+0.4,78,x\n");
        AppRun.versionSeen();
        String weather = AppRun.text(AppRun.page(AppRun.launch()));
        assertTrue(weather, weather.contains("Zaragoza Aeropuerto"));
        assertTrue(weather, weather.contains("sáb 12/12/2026 a las 07:00"));
        assertTrue(weather, weather.contains("Temperatura 4.8 ºC"));
        assertTrue(weather, weather.contains("Humedad 78 %"));
        assertTrue(weather, weather.contains("Viento NO 22 km/h"));
        assertTrue(weather, weather.contains("Presión 1021.3 hPa (+0.4)"));
        assertTrue(weather, weather.contains("Precipitación 0.6 mm"));
    }

    @Test
    public void forecastPagesShowFetchedTables() throws Exception {
        // Both forecast pages are fetched by municipality code 50297; the fixtures hold only the
        // place heading and the blocks that the assertions look for.
        AppRun.put("www.aemet.es/es/eltiempo/prediccion/municipios/50297",
                "<h2><span>Capital:</span>Zaragoza(altitud: 199 m)</h2><table><tr><td>Lunes 14</td><td>Niebla</td></tr></table>");
        AppRun.put("www.aemet.es/es/eltiempo/prediccion/municipios/horas/50297",
                "<span>Capital:</span>Zaragoza(altitud: 199 m)<div class=\"contenedor_grafica_popups\"><p>15 h 9 grados</p></div><div class=\"contenedor_central_dch\">");
        AppRun.versionSeen();
        Main main = AppRun.launch();
        WebView view = main.findViewById(R.id.webView);

        // Page 2 is the daily forecast, and its table must be copied unchanged into the app's
        // page.
        AppRun.bridge(view).onClickPage(2);
        AppRun.settle();
        String daily = AppRun.page(main);
        assertTrue(daily, daily.contains("<td>Lunes 14</td><td>Niebla</td>"));
        assertTrue(daily, daily.contains("Predicción para Zaragoza"));

        // Page 22 is the hourly forecast; the hourly paragraph must be carried over in the same
        // way.
        AppRun.bridge(view).onClickPage(22);
        AppRun.settle();
        String hourly = AppRun.page(main);
        assertTrue(hourly, hourly.contains("<p>15 h 9 grados</p>"));
        assertTrue(hourly, hourly.contains("Predicción por horas para Zaragoza"));
    }

    @Test
    public void moreDataMenuShowsRadarSatelliteHirlamAndPredictionImage() throws Exception {
        AppRun.versionSeen();
        Main main = AppRun.launch();
        AppRun.bridge((WebView) main.findViewById(R.id.webView)).onClickPage(3);
        AppRun.settle();
        // The images page starts on radar code 'zar', and each menu item below reloads the page,
        // changing one script variable.
        assertTrue(AppRun.page(main).contains("var radar = 'zar';"));

        main.onContextItemSelected(new RoboMenuItem(R.id.ctxRadar));
        assertTrue(AppRun.page(main).contains("var radar = '';"));
        main.onContextItemSelected(new RoboMenuItem(R.id.ctxVisible));
        // The satellite image name holds ten digits followed by 00_s92g.jpg, so any timestamp the
        // app computes passes the check.
        assertTrue(AppRun.page(main), AppRun.page(main).matches("(?s).*satelite/\\d{10}00_s92g\\.jpg.*"));
        main.onContextItemSelected(new RoboMenuItem(R.id.ctxHirlamPres));
        // The two HIRLAM items differ only in the flag variable: 1 for pressure and 0 for rain.
        assertTrue(AppRun.page(main).contains("var flag=1;"));
        main.onContextItemSelected(new RoboMenuItem(R.id.ctxHirlamRain));
        assertTrue(AppRun.page(main).contains("var flag=0;"));
        main.onContextItemSelected(new RoboMenuItem(R.id.ctxPredice));
        assertTrue(AppRun.page(main).contains("Predicción en imagen"));
    }

    @Test
    public void ephemerisShowsSunTimesAndShiftsDay() throws Exception {
        AppRun.versionSeen();
        Main main = AppRun.launch();
        main.onContextItemSelected(new RoboMenuItem(R.id.ctxEfemerides));
        AppRun.settle();
        String page = AppRun.page(main);
        // The ephemeris line lists the Begin, Sunrise, Suntransit, Sunset and End values as
        // digits, so the check needs no fixed times.
        assertTrue(page, page.matches("(?s).*>Begin:\\d+,Sunrise:\\d+,Suntransit:\\d+,Sunset:\\d+,End:\\d+<.*"));
        assertTrue(page, page.contains("Efemérides de Zaragoza"));
        long day = startOf(page);

        // Link 14 with 86400000 ms (24 h) moves the ephemeris one day forward, which must raise t
        // by exactly that amount.
        AppRun.bridge((WebView) main.findViewById(R.id.webView)).onClickPageInt(14, 86400000L);
        AppRun.settle();
        assertEquals(day + 86400000L, startOf(AppRun.page(main)));
    }

    private static long startOf(String page) {
        // Reads the number assigned in "var t = N;" on the page; the replace leaves only the
        // digits, and parseLong throws if the page has no such line.
        return Long.parseLong(page.replaceAll("(?s).*var t = (\\d+);.*", "$1"));
    }

    @Test
    public void metarAndTafPageShowsBothReports() throws Exception {
        AppRun.report("metar", "LEZG", "LEZG 121030Z 31012KT 9999 FEW040 08/01 Q1025");
        AppRun.report("taf", "LEZG", "TAF LEZG 121100Z 1212/1312 31015KT 9999 SCT030");
        AppRun.versionSeen();
        Main main = AppRun.launch();
        main.onContextItemSelected(new RoboMenuItem(R.id.ctxMetarytaf));
        AppRun.settle();
        String page = AppRun.page(main);
        String text = AppRun.text(page);
        // The expected text carries a line break inside each report before its last group, so the
        // check depends on how the page splits each report into text blocks.
        assertTrue(text, text.contains("LEZG 121030Z 31012KT 9999 FEW040 08/01\nQ1025"));
        assertTrue(text, text.contains("TAF LEZG 121100Z 1212/1312 31015KT 9999\nSCT030"));
    }

    @Test
    public void alertLinkOpensAlertMapOfThePlaceArea() throws Exception {
        AppRun.versionSeen();
        Main main = AppRun.launch();
        // The weather page links alerts through link 18 with the place's area code, which is then
        // called directly.
        assertTrue(AppRun.page(main).contains("java.onClickPageString(18,'ES243')"));
        WebView view = main.findViewById(R.id.webView);
        AppRun.bridge(view).onClickPageString(18, "ES243");
        AppRun.settle();
        // Link 18 loads an outside URL carrying the area code, instead of HTML generated by the
        // app.
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("area=ES243"));

        // A link followed from that outside page opens in the browser, away from the app's bridge
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Returning true means the WebView does not load the link itself; Main starts an
        // ACTION_VIEW intent for it instead.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://www.meteoalarm.eu/otra.php"));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.meteoalarm.eu/otra.php", browser.getDataString());
    }

    @Test
    public void aboutHelpAndBackNavigation() throws Exception {
        AppRun.versionSeen();
        Main main = AppRun.launch();
        main.onContextItemSelected(new RoboMenuItem(R.id.Acerca));
        // The about page is reached only from the menu, and its text shows the version string.
        assertTrue(AppRun.text(AppRun.page(main)).contains("Versión 1.0"));

        // Back from the about page returns to the weather page, which is recognised by its link to
        // page 13.
        main.onBackPressed();
        AppRun.settle();
        assertTrue(AppRun.page(main).contains("java.onClickPage(13)"));

        main.onContextItemSelected(new RoboMenuItem(R.id.onlineAyuda));
        // Online help leaves the app through an ACTION_VIEW intent and does not change the
        // WebView.
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertTrue(help.getDataString().contains("faq"));

        // With nothing left to go back to, back finishes Main.
        main.onBackPressed();
        AppRun.settle();
        assertTrue(main.isFinishing());
    }
}
