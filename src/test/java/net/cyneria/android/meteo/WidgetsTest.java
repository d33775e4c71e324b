/*
 * Places widgets of every provider class on Robolectric's home screen and follows them through the
 * service's refresh, their files in the datos directory, reload in a new process, taps that open
 * Main, and removal. setUp serves data, resets the process and keeps the shadow widget manager,
 * which every createWidget, getViewFor and the private widgetInfos map go through. After each
 * action the tests call AppRun.settle before asserting, and tearDown clears the static Main and
 * Servicio instances.
 */
package net.cyneria.android.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import net.cyneria.android.weather.WidgetHolder;

/**
 * Home-screen widgets placed, refreshed by the service, tapped and removed, with Robolectric as the
 * home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private Application app;
    private ShadowAppWidgetManager home;

    @Before
    public void setUp() throws Exception {
        AppRun.serve();
        AppRun.freshProcess();
        app = RuntimeEnvironment.getApplication();
        home = shadowOf(AppWidgetManager.getInstance(app));
    }

    @After
    public void tearDown() {
        Main.instance = null;
        Servicio.instance = null;
    }

    /** What the icon corner of a widget was drawn from. */
    static String icon(View widget) {
        ImageView corner = widget.findViewById(R.id.ImagenNO);
        return shadowOf(((BitmapDrawable) corner.getDrawable()).getBitmap()).getDescription();
    }

    @Test
    public void eachWidgetTypeShowsItsPlaceWeatherAndIsReloaded() throws Exception {
        // The LEZG report has OVC015, so every widget is expected to show the overcast icon.
        AppRun.report("metar", "LEZG", "LEZG 121030Z 27008KT 9999 OVC015 07/05 Q1012");
        int[] ids = {
            home.createWidget(WidgetApp12.class, R.layout.widget1),
            home.createWidget(WidgetApp24.class, R.layout.widget1),
            home.createWidget(WidgetApp14.class, R.layout.widget1),
            home.createWidget(DefaultSizeWidgetApp.class, R.layout.widget1),
        };
        int small = home.createWidget(WidgetApp11.class, R.layout.widget11);
        AppRun.settle();
        // Placing widgets only records a request to start Servicio; the test then creates the
        // service itself so that the refresh actually runs.
        assertTrue(Servicio.class.getName().equals(shadowOf(app).getNextStartedService().getComponent().getClassName()));

        // The service Android starts loads them and refreshes them over the network
        Robolectric.buildService(Servicio.class).create();
        AppRun.settle();
        for (int id : ids) {
            View widget = home.getViewFor(id);
            assertTrue(icon(widget), icon(widget).contains("drawable/ovc"));
            assertNotNull(((ImageView) widget.findViewById(R.id.Imagen)).getDrawable());
        }
        // Same layout, different provider: WidgetApp24 shows the wclock_blanco view while
        // WidgetApp14 keeps it invisible.
        assertEquals(View.VISIBLE, home.getViewFor(ids[1]).findViewById(R.id.wclock_blanco).getVisibility());
        assertEquals(View.INVISIBLE, home.getViewFor(ids[2]).findViewById(R.id.wclock_blanco).getVisibility());
        assertEquals("Zaragoza", ((TextView) home.getViewFor(small).findViewById(R.id.label)).getText().toString());

        // Saved under datos and loaded again by the service of a new process
        assertTrue(new File(app.getDir("datos", 0), "widget4.txt").exists());
        AppRun.freshProcess();
        Robolectric.buildService(Servicio.class).create();
        AppRun.settle();
        // After the restart the holder counts four active widgets although five were placed; the
        // small one is still found and keeps type 5.
        assertEquals(4, WidgetHolder.countActive());
        assertEquals(5, WidgetHolder.findById(small).widgetType);

        // Ten widgets fill every slot, the tenth included
        int last = 0;
        // Five more widgets on top of the five already placed make ten, and widget9.txt is the
        // file of the tenth slot.
        for (int k = 0; k < 5; k++)
            last = home.createWidget(WidgetApp12.class, R.layout.widget1);
        AppRun.settle();
        assertNotNull(WidgetHolder.findById(last));
        assertTrue(new File(app.getDir("datos", 0), "widget9.txt").exists());
    }

    @Test
    public void tapOpensMainOnTheWidgetPlace() throws Exception {
        // Marks the version notice as seen, so the Main launched later shows the place page that
        // the last assertion reads, not the notice.
        AppRun.versionSeen();
        int id = home.createWidget(WidgetApp24.class, R.layout.widget1);
        AppRun.settle();
        home.getViewFor(id).performClick();
        AppRun.settle();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(Main.class.getName(), tap.getComponent().getClassName());
        // The tap intent carries the widget id under the WID extra, which ties the opened Main to
        // this widget.
        assertEquals(id, tap.getIntExtra("net.cyneria.android.meteo.WID", 0));

        // Choosing a place from the widget's Main moves the widget there
        Main main = AppRun.launch(tap);
        // Opens ListaCfg with tipo 1 and clicks position 2, which must be LEBL; because Main came
        // from the widget's tap, the choice moves that widget to the new place.
        Intent list = new Intent(app, ListaCfg.class).putExtra("tipo", 1);
        ListaCfg lista = Robolectric.buildActivity(ListaCfg.class, list).setup().get();
        lista.getListView().performItemClick(null, 2, 0);
        AppRun.settle();
        assertEquals("LEBL", WidgetHolder.findById(id).station.icao);
        // Finishing Main and clearing its static instance makes the next tap start a new Main
        // instead of finding this one.
        main.finish();
        Main.instance = null;

        home.getViewFor(id).performClick();
        AppRun.settle();
        Main again = AppRun.launch(shadowOf(app).getNextStartedActivity());
        assertTrue(AppRun.text(AppRun.page(again)).startsWith("Barcelona"));
    }

    @Test
    public void removingAllWidgetsClearsThem() throws Exception {
        home.createWidget(WidgetApp12.class, R.layout.widget1);
        home.createWidget(WidgetApp14.class, R.layout.widget1);
        AppRun.settle();
        File datos = app.getDir("datos", 0);
        assertTrue(new File(datos, "widget1.txt").exists());

        // The home screen drops them, then tells the provider its last widget is gone
        Field placed = ShadowAppWidgetManager.class.getDeclaredField("widgetInfos");
        placed.setAccessible(true);
        ((Map<?, ?>) placed.get(home)).clear();
        new WidgetApp14().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals(0, WidgetHolder.countActive());
        // Disabling deletes each widget file, not only the active count.
        assertFalse(new File(datos, "widget0.txt").exists());
        assertFalse(new File(datos, "widget1.txt").exists());
    }
}
