package net.cyneria.android.meteo;

import android.webkit.WebView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): Robolectric is the host. Starts the stand-in servers on stubs/data,
 * launches Main from the launcher, lets its refresh finish and prints what the WebView shows. Not
 * part of the test run (its name matches none of surefire's patterns).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() throws Exception {
        // The path is relative to the working directory, so this is run from the project root.
        AppRun.serve(new File("stubs/data"));
        Main main = AppRun.launch();
        WebView view = main.findViewById(R.id.webView);
        show(AppRun.page(view));

        // The version notice leads on to the weather page, as its link does
        AppRun.bridge(view).onClickPage(1);
        // Lets the page load finish before it is printed.
        AppRun.settle();
        show(AppRun.page(view));
    }

    /**
     * Prints the page's text so the output can be read in a console.
     */
    private static void show(String html) {
        System.out.println("===== pantalla =====");
        System.out.println(AppRun.text(html));
    }
}
