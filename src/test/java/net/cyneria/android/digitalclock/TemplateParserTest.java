/*
 * Checks the widget templates as TemplateParser renders them into a RenderState. A WidgetHolder is
 * built with a chosen widget type and clock style, paired with an Observation whose image code is
 * fixed, and its template file is rendered. The tests then read which clock parts came out visible
 * and which bitmaps and layout were produced.
 */
package net.cyneria.android.digitalclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.cyneria.android.meteo.R;
import net.cyneria.android.weather.Observation;
import net.cyneria.android.weather.WidgetHolder;

/**
 * The widget templates run through TemplateParser: clock styles chosen by if/endif, the icon
 * layer and the bitmaps handed to the widget layout.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateParserTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Each call renders into a fresh RenderState, so every result reflects only this widget type
     * and clock style.
     */
    private RenderState render(int type, int clockStyle) {
        WidgetHolder widget = WidgetHolder.create(app, 7, type);
        widget.setClockStyle(clockStyle);
        Observation weather = Observation.load(app, null);
        // The icon assertions in the second test depend on this fixed image code; the three
        // constants OR together to 0x01040400.
        weather.image = 0x01000000 | 0x400 | 0x40000;
        RenderState state = new RenderState();
        // The template path comes from the widget's layout name, so the widget type decides which
        // template file is parsed.
        TemplateParser.create(app, new TemplateValues(widget, weather), "layout/" + widget.layout + ".txt").render(state);
        return state;
    }

    @Test
    public void clockStyleBlocksAreSkippedUnlessTheyMatch() {
        // Type 2 with style 0 takes the analog block: the analog clock is shown, the digital hour
        // is hidden, and the day stays visible.
        RenderState analog = render(2, 0);
        assertTrue(analog.analogClock);
        assertFalse(analog.hourVisible);
        assertTrue(analog.dayVisible);
        // Every nonzero style from 1 to 3 falls into a digital block, with the analog clock off
        // and the hour visible.
        for (int style = 1; style <= 3; style++) {
            RenderState digital = render(2, style);
            assertFalse(digital.analogClock);
            assertTrue(digital.hourVisible);
        }
        assertTrue(render(3, 2).hourVisible);
        // Type 1 shows neither hour nor day even with a digital style set, so its template
        // evaluates no clock block at all.
        RenderState plain = render(1, 2);
        assertFalse(plain.hourVisible);
        assertFalse(plain.dayVisible);
    }

    @Test
    public void bitmapsForTheWidgetLayoutWithTheWeatherIcon() {
        RenderState state = render(1, 0);
        assertEquals(R.layout.widget1, state.layoutId);
        assertNotNull(state.bitmapC);
        assertNotNull(state.bitmapD);
        String icon = shadowOf(state.bitmapI).getDescription();
        // The shadow bitmap's description records drawing calls in order, so this compares the
        // positions of the d_br and fg layers within it.
        assertTrue(icon, icon.indexOf("drawable/d_br") < icon.indexOf("drawable/fg"));
        assertFalse(icon, icon.contains("drawable/d_bkn"));
    }
}
