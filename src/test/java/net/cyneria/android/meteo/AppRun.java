package net.cyneria.android.meteo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;

import net.cyneria.android.pages.PageController;
import standin.WeatherStandIn;

/**
 * Test-side helpers: the stand-in servers, waiting for the app's own threads, and the page a
 * WebView shows.
 */
public class AppRun {

    /** Starts the stand-in servers of stubs/ on a data folder; fails if port 80 is taken. */
    public static void serve(File data) throws IOException {
        if (!WeatherStandIn.start(data))
            throw new IOException("127.0.0.1:80 is taken: the stand-in servers cannot start");
    }

    /**
     * Waits for the threads the app started (named Thread-N) and runs what they posted to the
     * main looper, until no such thread is left.
     */
    public static void settle() throws InterruptedException {
        for (int round = 0; round < 20; round++) {
            boolean waited = false;
            shadowOf(Looper.getMainLooper()).idle();
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.isAlive() && t != Thread.currentThread() && t.getName().matches("Thread-\\d+")) {
                    t.join(20000);
                    waited = true;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (!waited) return;
        }
    }

    /** The object the pages' links call as "java". */
    public static PageController bridge(WebView view) {
        return (PageController) shadowOf(view).getJavascriptInterface("java");
    }

    /** The HTML last loaded into the WebView. */
    public static String page(WebView view) {
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    /** The page as a reader sees it: no markup, scripts or styles, one line per text block. */
    public static String text(String html) {
        return html.replaceAll("(?s)<(script|style)[^>]*>.*?</\\1>", "")
                .replaceAll("<(br|p|tr|h\\d|div|table|pre)[^>]*>", "\n")
                .replaceAll("<td[^>]*>", " ")
                .replaceAll("<[^>]+>", "")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&aacute;", "á").replace("&eacute;", "é").replace("&iacute;", "í")
                .replace("&oacute;", "ó").replace("&uacute;", "ú").replace("&amp;", "&")
                .replaceAll("[ \\t]+\n", "\n").replaceAll("\n{2,}", "\n").trim();
    }
}
