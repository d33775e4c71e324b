/*
 * Checks that WidgetHolder's setters for clock style, background and colour set each change only
 * their own value, then that saving to a temporary file and loading into a fresh holder restores
 * the id, settings, layout and station code.
 */
package net.cyneria.android.weather;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The widget settings packed into one saved number.
 */
public class WidgetBaseTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void settingsKeepTheirOwnBitsAndSurviveSaving() throws Exception {
        WidgetHolder widget = new WidgetHolder();
        widget.station = new Station();
        widget.setClockStyle(3);
        widget.setBackground(6);
        widget.setColorSet(2);
        // 17 reads back as 1 while clock style and colour set keep their values, so an oversized
        // value is cut down within its own field.
        widget.setBackground(17);
        assertEquals(3, widget.getClockStyle());
        assertEquals(1, widget.getBackground());
        assertEquals(2, widget.getColorSet());
        // Zeroing the clock style must leave the background bits untouched.
        widget.setClockStyle(0);
        assertEquals(1, widget.getBackground());

        widget.widgetId = 42;
        widget.widgetType = 2;
        widget.layout = "layout24";
        widget.station.icao = "LEBL";
        File file = folder.newFile("widget0.txt");
        widget.save(file);
        WidgetHolder loaded = new WidgetHolder();
        // The fresh holder gets its own Station before loading, because the test reads
        // loaded.station.icao afterwards.
        loaded.station = new Station();
        loaded.load(file);
        assertEquals(42, loaded.widgetId);
        assertEquals(0, loaded.getClockStyle());
        assertEquals(1, loaded.getBackground());
        assertEquals(2, loaded.getColorSet());
        assertEquals("layout24", loaded.layout);
        assertEquals("LEBL", loaded.station.icao);
    }
}
