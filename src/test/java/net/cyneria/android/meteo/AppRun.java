package net.cyneria.android.meteo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import net.cyneria.android.pages.PageController;
import net.cyneria.android.weather.WidgetHolder;
import standin.WeatherStandIn;

/**
 * Test-side helpers: the stand-in servers, waiting for the app's own threads, and the page a
 * WebView shows.
 */
public class AppRun {

    /** The data folder the tests' stand-in servers answer from. */
    public static final File DATA = new File("target/stand-in");

    /** Starts the stand-in servers of stubs/ on a data folder; fails if port 80 is taken. */
    public static void serve(File data) throws IOException {
        // start returns false when the port cannot be bound.
        if (!WeatherStandIn.start(data))
            throw new IOException("127.0.0.1:80 is taken: the stand-in servers cannot start");
    }

    /** An empty test data folder, served. */
    public static void serve() throws IOException {
        // Earlier tests' files are removed, so each test starts with nothing served.
        delete(DATA);
        DATA.mkdirs();
        serve(DATA);
    }

    /**
     * listFiles is null for a plain or missing file. The result of delete is ignored.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null)
            for (File c : children) delete(c);
        f.delete();
    }

    /** Writes a file the stand-in serves, as host/path. */
    public static void put(String hostPath, String content) throws IOException {
        File f = new File(DATA, hostPath);
        // hostPath may hold folders, which must exist before the write.
        f.getParentFile().mkdirs();
        // Characters outside Latin-1 are written as '?'.
        Files.write(f.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** A report file of the METAR/TAF server, stamped with the current time as the server does. */
    public static void report(String kind, String icao, String text) throws IOException {
        // Local time. The stamp is the first line and the report the second.
        String stamp = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date());
        // Only "metar" goes under observations. Any other kind goes under forecasts/<kind>, e.g.
        // "taf" gives forecasts/taf/stations/LEZG.TXT.
        String dir = kind.equals("metar") ? "observations/metar" : "forecasts/" + kind;
        put("weather.noaa.gov/pub/data/" + dir + "/stations/" + icao + ".TXT", stamp + "\n" + text + "\n");
    }

    /** Forgets the widgets held in memory, as a new process of the app would. */
    public static void freshProcess() throws ReflectiveOperationException {
        // Reflection on private statics: renaming either WidgetHolder field breaks every test that
        // calls this.
        Field loaded = WidgetHolder.class.getDeclaredField("initialized");
        loaded.setAccessible(true);
        loaded.set(null, false);
        Field held = WidgetHolder.class.getDeclaredField("widgets");
        held.setAccessible(true);
        held.set(null, new WidgetHolder[10]);
    }

    /** Marks this version as already run, so Main opens on the weather page. */
    public static void versionSeen() {
        // commit, not apply, so the value is stored before the activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("meteo", 0).edit().putInt("version", 1).commit();
    }

    /** Starts Main from the launcher and lets its refresh finish. */
    public static Main launch() throws InterruptedException {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Starts Main with the given intent and lets its refresh finish. */
    public static Main launch(Intent intent) throws InterruptedException {
        // The component is set here, so intents built without a class, like a widget tap's, still
        // reach Main.
        intent.setClassName("net.cyneria.android.meteo", Main.class.getName());
        // setup runs create, start, resume and visible before the refresh is awaited.
        Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
        settle();
        return main;
    }

    /** The page Main shows now. */
    public static String page(Main main) {
        return page((WebView) main.findViewById(R.id.webView));
    }

    /**
     * Waits for the threads the app started (named Thread-N) and runs what they posted to the
     * main looper, until no such thread is left.
     */
    public static void settle() throws InterruptedException {
        // At most 100 rounds; each advances the main looper 50 ms and joins each worker for up to
        // 20 s. Running out of rounds returns without failing.
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            boolean waited = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // Only default-named threads are awaited. Skipping the current thread keeps join
                // from waiting on itself.
                if (t.isAlive() && t != Thread.currentThread() && t.getName().matches("Thread-\\d+")) {
                    t.join(20000);
                    waited = true;
                }
            }
            // Stop only once a round found no worker and the looper has nothing pending.
            if (!waited && shadowOf(Looper.getMainLooper()).isIdle()) return;
        }
    }

    /** The object the pages' links call as "java". */
    public static PageController bridge(WebView view) {
        // Null when nothing was registered under "java".
        return (PageController) shadowOf(view).getJavascriptInterface("java");
    }

    /** The HTML last loaded into the WebView. */
    public static String page(WebView view) {
        // Only pages given to loadDataWithBaseURL show here; a page opened by URL must be checked
        // with getLastLoadedUrl.
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    /** The page as a reader sees it: no markup, scripts or styles, one line per text block. */
    public static String text(String html) {
        // Order matters: scripts and styles go before the general tag strip, and &amp; is decoded
        // last, so "&amp;lt;" ends as "&lt;". Example: "<tr><td>a</td><td>b</td></tr>" gives "a
        // b".
        return html.replace("\r", "").replaceAll("(?s)<(script|style)[^>]*>.*?</\\1>", "")
                .replaceAll("<(br|p|tr|h\\d|div|table|pre)[^>]*>", "\n")
                .replaceAll("<td[^>]*>", " ")
                .replaceAll("<[^>]+>", "")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&aacute;", "á").replace("&eacute;", "é").replace("&iacute;", "í")
                .replace("&oacute;", "ó").replace("&uacute;", "ú").replace("&amp;", "&")
                .replaceAll("[ \\t]+", " ").replaceAll(" ?\n ?", "\n").replaceAll("\n{2,}", "\n").trim();
    }
}
