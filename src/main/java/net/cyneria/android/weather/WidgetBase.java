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
     * Packed settings: orientation in bits 0-3, density in bits 16-19, size in bits 20-23; kept
     * under the key "subtipo".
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
     * Any exception ends loading quietly and keeps the fields set so far.
     */
    protected void load(File file) {
        PropertyStore datos = new PropertyStore();
        try {
            datos.load(file);
            widgetId = datos.getInt("id", 0);
            widgetType = datos.getInt("tipo", 0);
            flags = datos.getInt("subtipo", 0);
            layout = datos.getString("layout", layoutNames[0]);
            // station must be set before this call.
            station.load(datos);
        } catch (Exception ex) {
        }
    }

    /**
     * Write errors are logged, not thrown, so a failed save leaves the old file.
     */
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

    public int getOrientation() {
        return flags & 0xF;
    }

    public int getDensity() {
        return ((flags >> 16) & 0xF);
    }

    public int getSize() {
        return ((flags >> 20) & 0xF);
    }

    public void setOrientation(int orientation) {
        // Each setter clears its own four bits first and masks the value to 0-15, so other fields
        // are untouched.
        flags &= ~0xF;
        flags |= (orientation & 0xF);
    }

    public void setDensity(int density) {
        flags &= ~(0xF << 16);
        flags |= ((density & 0xF) << 16);
    }

    public void setSize(int size) {
        flags &= ~(0xF << 20);
        flags |= ((size & 0xF) << 20);
    }


}
