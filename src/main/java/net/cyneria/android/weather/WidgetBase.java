/*
 * Holds the persisted settings of one home-screen widget (its id, type, packed flags, layout name
 * and station) and stores them in a PropertyStore file. The three static arrays are indexed by
 * widgetType, so layoutNames[t], widgetClasses[t] and typeCodes[t] describe the same type. The
 * getters and setters pack three four-bit settings into the flags field.
 */
package net.cyneria.android.weather;

import java.io.File;

import net.cyneria.android.Logger;
import net.cyneria.android.PropertyStore;
import net.cyneria.android.meteo.DefaultSizeWidgetApp;
import net.cyneria.android.meteo.WidgetApp11;
import net.cyneria.android.meteo.WidgetApp12;
import net.cyneria.android.meteo.WidgetApp14;
import net.cyneria.android.meteo.WidgetApp24;

public class WidgetBase {
    public static final String[] layoutNames = {
            "", "layout12", "layout24", "layout14", "layout12", ""
    };
    public static final Class[] widgetClasses = {
            null, WidgetApp12.class,
            WidgetApp24.class, WidgetApp14.class,
            DefaultSizeWidgetApp.class, WidgetApp11.class
    };
    public static final int[] typeCodes = {
            0, 0, 3, 2, 0, 0
    };


    public int widgetId;
    public int widgetType;

    /**
     * Packed settings: clock style in bits 0-3, background in bits 16-19, colour set in bits
     * 20-23; kept under the key "subtipo".
     */
    private int flags;

    public String layout;
    public Station station;


    protected WidgetBase() {
        widgetId = 0;
        widgetType = 0;
        layout = null;
        station = null;
        flags = 0;
    }


    /**
     * station must already be set, because load fills it in place; any exception, including one
     * from a null station, is swallowed and leaves the fields read so far.
     */
    protected void load(File file) {
        PropertyStore datos = new PropertyStore();
        try {
            datos.load(file);
            widgetId = datos.getInt("id", 0);
            widgetType = datos.getInt("tipo", 0);
            flags = datos.getInt("subtipo", 0);
            layout = datos.getString("layout", layoutNames[0]);
            station.load(datos);
        } catch (Exception ex) {
        }
    }

    protected void save(File file) {
        final PropertyStore datos = new PropertyStore();
        try {
            datos.putInt("id", widgetId);
            datos.putInt("tipo", widgetType);
            datos.putInt("subtipo", flags);
            datos.putString("layout", layout);
            station.save(datos);
            datos.save(file);
        } catch (Exception ex) {
            Logger.log("WIDGET+BASE", ex.toString());
        }
    }

    /**
     * For example, flags 0x00350002 gives clock style 2, background 5 and colour set 3.
     */
    public int getClockStyle() {
        return flags & 0xF;
    }

    public int getBackground() {
        return ((flags >> 16) & 0xF);
    }

    public int getColorSet() {
        return ((flags >> 20) & 0xF);
    }

    /**
     * Each setter clears its four bits and keeps only the low four bits of the argument, so
     * setClockStyle(0x12) stores 2 and leaves the other settings alone.
     */
    public void setClockStyle(int clockStyle) {
        flags &= ~0xF;
        flags |= (clockStyle & 0xF);
    }

    public void setBackground(int background) {
        flags &= ~(0xF << 16);
        flags |= ((background & 0xF) << 16);
    }

    public void setColorSet(int colorSet) {
        flags &= ~(0xF << 20);
        flags |= ((colorSet & 0xF) << 20);
    }


}
