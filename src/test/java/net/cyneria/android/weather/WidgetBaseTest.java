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
        widget.setOrientation(3);
        widget.setDensity(6);
        widget.setSize(2);
        widget.setDensity(17);
        assertEquals(3, widget.getOrientation());
        assertEquals(1, widget.getDensity());
        assertEquals(2, widget.getSize());
        widget.setOrientation(0);
        assertEquals(1, widget.getDensity());

        widget.widgetId = 42;
        widget.widgetType = 2;
        widget.layout = "layout24";
        widget.station.icao = "LEBL";
        File file = folder.newFile("widget0.txt");
        widget.save(file);
        WidgetHolder loaded = new WidgetHolder();
        loaded.station = new Station();
        loaded.load(file);
        assertEquals(42, loaded.widgetId);
        assertEquals(0, loaded.getOrientation());
        assertEquals(1, loaded.getDensity());
        assertEquals(2, loaded.getSize());
        assertEquals("layout24", loaded.layout);
        assertEquals("LEBL", loaded.station.icao);
    }
}
