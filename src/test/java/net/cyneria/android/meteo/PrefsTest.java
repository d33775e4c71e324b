/*
 * Checks the app preferences, the per-widget preferences reached from Main, and the clock-style
 * context menu of Prefwidgets. Widgets are placed through the shadow AppWidgetManager, and their
 * settings are read back from WidgetHolder, from the views drawn on the home screen and from the
 * saved widget0.txt file. Main is launched for a widget through the WID extra, and its menu either
 * opens PrefWidget or changes the clock style directly.
 */
package net.cyneria.android.meteo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAppWidgetManager;

import net.cyneria.android.weather.Station;
import net.cyneria.android.weather.StationLookup;
import net.cyneria.android.weather.WidgetHolder;

/**
 * App preferences, widget preferences and the Prefwidgets clock-style menu.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefsTest {
    private Application app;
    /**
     * The shadow of the AppWidgetManager is used to place widgets and to read the views drawn for
     * them.
     */
    private ShadowAppWidgetManager home;

    @Before
    public void setUp() throws Exception {
        AppRun.serve();
        AppRun.freshProcess();
        AppRun.versionSeen();
        app = RuntimeEnvironment.getApplication();
        home = shadowOf(AppWidgetManager.getInstance(app));
    }

    @After
    public void tearDown() {
        Main.instance = null;
    }

    /**
     * Entries in the returned array can be null, so they are skipped before their ids are
     * compared.
     */
    private static boolean listed(Station[] stations, String id) {
        for (Station s : stations)
            if (s != null && s.icao.equals(id)) return true;
        return false;
    }

    @Test
    public void stationFilterPreferenceHidesStationsOutsideTheList() {
        PrefApp prefs = Robolectric.buildActivity(PrefApp.class).setup().get();
        CheckBoxPreference filter = (CheckBoxPreference) prefs.findPreference("filtra_obs");
        // The station filter starts checked, which hides 9390,ar from its region while 9434,ar
        // stays listed.
        assertTrue(filter.isChecked());
        assertFalse(listed(StationLookup.stationsInRegion(app, "ar"), "9390,ar"));
        assertTrue(listed(StationLookup.stationsInRegion(app, "ar"), "9434,ar"));

        filter.setChecked(false);
        // Turning the filter off shows 9390,ar both in its region and among the stations near
        // 41.12, -1.41, so the filter is read on each lookup.
        assertTrue(listed(StationLookup.stationsInRegion(app, "ar"), "9390,ar"));
        assertTrue(listed(StationLookup.nearbyStations(app, 41.12f, -1.41f), "9390,ar"));
    }

    /** Main as a tap on the widget opens it. */
    private static Main launchFor(int id) throws InterruptedException {
        // The WID extra carries the widget id, as a tap on the widget does.
        return AppRun.launch(new Intent().putExtra("net.cyneria.android.meteo.WID", id));
    }

    /** The file the first placed widget is saved to. */
    private String savedWidget() throws Exception {
        // The first placed widget is saved as widget0.txt in the datos folder, whatever id the
        // host gave it.
        return new String(Files.readAllBytes(new File(app.getDir("datos", 0), "widget0.txt").toPath()));
    }

    /** Opens the widget preferences from the main menu of Main shown for that widget. */
    private static Intent openPrefWidget(int id) throws InterruptedException {
        Main main = launchFor(id);
        ContextMenuBuilder menu = new ContextMenuBuilder(main);
        main.onCreateContextMenu(menu, main.findViewById(R.id.btnMainMenu), null);
        // The widget preferences item is enabled only because Main was opened for a widget.
        assertTrue(menu.findItem(R.id.menuPrefwidget).isEnabled());
        main.onContextItemSelected(new RoboMenuItem(R.id.menuPrefwidget));
        // Main.instance is cleared so that a later launch in the same test creates a new Main.
        Main.instance = null;
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void widgetPreferencesChangeAndRedrawTheWidget() throws Exception {
        int id = home.createWidget(WidgetApp24.class, R.layout.widget1);
        AppRun.settle();
        WidgetHolder widget = WidgetHolder.findById(id);
        ActivityController<PrefWidget> controller = Robolectric.buildActivity(PrefWidget.class, openPrefWidget(id)).setup();
        // Turning the device recreates the screen for the same widget
        controller.recreate();
        PrefWidget screen = controller.get();
        ListPreference style = (ListPreference) screen.findPreference("estilo_reloj");
        // A WidgetApp24 gets the values of estilo_reloj2, while the digital widget in the next
        // test gets estilo_reloj.
        assertArrayEquals(app.getResources().getStringArray(R.array.estilo_reloj2_values), style.getEntryValues());

        ((ListPreference) screen.findPreference("background_color")).setValue("3");
        ((ListPreference) screen.findPreference("widget_color")).setValue("1");
        style.setValue("2");
        // The new values take effect when the screen closes: the widget is then updated, redrawn
        // and saved.
        controller.pause().stop().destroy();

        assertEquals(3, widget.getBackground());
        assertEquals(1, widget.getColorSet());
        assertEquals(2, widget.getClockStyle());
        View view = home.getViewFor(id);
        // Background 3 with colour set 1 is drawn with the bg33 drawable.
        assertEquals(R.drawable.bg33, shadowOf(view.getBackground()).getCreatedFromResId());
        // Clock style 2 hides the analog face named wclock_blanco.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.wclock_blanco).getVisibility());
        String saved = savedWidget();
        // The subtype packs background, colour set and clock style: (3 << 16) | (1 << 20) | 2 =
        // 196608 + 1048576 + 2 = 1245186.
        assertTrue(saved, saved.contains("subtipo=" + ((3 << 16) | (1 << 20) | 2)));
    }

    @Test
    public void clockStyleListDependsOnWidgetType() throws Exception {
        int digital = home.createWidget(WidgetApp14.class, R.layout.widget1);
        int plain = home.createWidget(WidgetApp12.class, R.layout.widget1);
        AppRun.settle();
        Intent opened = openPrefWidget(digital);
        ListPreference style = (ListPreference) Robolectric.buildActivity(PrefWidget.class, opened).setup().get().findPreference("estilo_reloj");
        assertTrue(style.isEnabled());
        assertArrayEquals(app.getResources().getStringArray(R.array.estilo_reloj_values), style.getEntryValues());

        opened = openPrefWidget(plain);
        style = (ListPreference) Robolectric.buildActivity(PrefWidget.class, opened).setup().get().findPreference("estilo_reloj");
        // A WidgetApp12 gets the clock-style preference disabled.
        assertFalse(style.isEnabled());
    }

    private static ContextMenuBuilder clockMenu(Main main) {
        ContextMenuBuilder menu = new ContextMenuBuilder(main);
        // The Prefwidgets view opens the clock-style menu instead of the main menu.
        main.onCreateContextMenu(menu, main.findViewById(R.id.Prefwidgets), null);
        return menu;
    }

    @Test
    public void prefwidgetsMenuSetsClockStyleOfTheWidget() throws Exception {
        int id = home.createWidget(WidgetApp24.class, R.layout.widget1);
        AppRun.settle();
        Main main = launchFor(id);
        ContextMenuBuilder menu = clockMenu(main);
        assertTrue(menu.findItem(R.id.optAnal).isVisible());
        assertTrue(menu.findItem(R.id.optDigi3).isVisible());

        // The menu item changes the widget's style directly and redraws it, without opening
        // PrefWidget.
        main.onContextItemSelected(new RoboMenuItem(R.id.optDigi3));
        assertEquals(3, WidgetHolder.findById(id).getClockStyle());
        assertEquals(View.INVISIBLE, home.getViewFor(id).findViewById(R.id.wclock_blanco).getVisibility());
        main.onContextItemSelected(new RoboMenuItem(R.id.optAnal));
        assertEquals(View.VISIBLE, home.getViewFor(id).findViewById(R.id.wclock_blanco).getVisibility());
        String saved = savedWidget();
        // With background, colour set and clock style all 0, the packed subtype is 0.
        assertTrue(saved, saved.contains("subtipo=0"));
    }

    @Test
    public void prefwidgetsMenuOfSmallWidgetOffersNoClock() throws Exception {
        int id = home.createWidget(WidgetApp11.class, R.layout.widget11b);
        AppRun.settle();
        Main main = launchFor(id);
        ContextMenuBuilder menu = clockMenu(main);
        // The small widget type hides both the analog and the digital clock items.
        assertFalse(menu.findItem(R.id.optAnal).isVisible());
        assertFalse(menu.findItem(R.id.optDigi1).isVisible());
    }
}
