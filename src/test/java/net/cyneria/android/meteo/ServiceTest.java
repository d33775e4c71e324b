/*
 * Drives the refresh service under Robolectric by sending system broadcasts and reading the widget
 * views back through the shadow widget manager. Each test starts from AppRun's served data and a
 * fresh process, creates the service itself, and goes through broadcast, so every intent is
 * followed by AppRun.settle before anything is asserted. tearDown clears the static Main and
 * Servicio instances so that an activity or service left by one test is not found by the next.
 */
package net.cyneria.android.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The refresh service: the minute tick while the screen is on, and its stop when idle.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppRun.serve();
        AppRun.freshProcess();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        Main.instance = null;
        Servicio.instance = null;
    }

    /**
     * Waits with AppRun.settle after sending, so the work the receivers start has finished before
     * the caller reads the widget.
     */
    private void broadcast(String action) throws InterruptedException {
        app.sendBroadcast(new Intent(action));
        AppRun.settle();
    }

    /**
     * Assertions compare the returned Drawable by identity, so a redraw shows up as a new Drawable
     * object rather than as changed content.
     */
    private static Drawable clockFace(ShadowAppWidgetManager home, int id) {
        return ((ImageView) home.getViewFor(id).findViewById(R.id.Imagen)).getDrawable();
    }

    @Test
    public void minuteTickRedrawsWidgetsWhileScreenIsOn() throws Exception {
        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
        int id = home.createWidget(WidgetApp14.class, R.layout.widget1);
        AppRun.settle();
        Robolectric.buildService(Servicio.class).create();
        AppRun.settle();

        Drawable before = clockFace(home, id);
        broadcast(Intent.ACTION_TIME_TICK);
        Drawable ticked = clockFace(home, id);
        assertNotSame(before, ticked);

        // While the screen is off a tick must leave the same Drawable in place, and turning the
        // screen on redraws at once, without waiting for the next tick.
        broadcast(Intent.ACTION_SCREEN_OFF);
        broadcast(Intent.ACTION_TIME_TICK);
        assertSame(ticked, clockFace(home, id));

        broadcast(Intent.ACTION_SCREEN_ON);
        assertNotSame(ticked, clockFace(home, id));
    }

    @Test
    public void serviceStopsItselfAfterIdleRunsWithNoAppOrWidget() throws Exception {
        Robolectric.buildService(Servicio.class).create();
        AppRun.settle();
        // Three ticks with no Main and no widget still leave the service running; the fourth tick
        // is the one that stops it.
        for (int tick = 0; tick < 3; tick++)
            broadcast(Intent.ACTION_TIME_TICK);
        assertNull(shadowOf(app).getNextStoppedService());

        broadcast(Intent.ACTION_TIME_TICK);
        assertEquals(Servicio.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
