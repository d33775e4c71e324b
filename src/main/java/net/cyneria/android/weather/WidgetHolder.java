/*
 * Keeps a process-wide table of ten widget slots, each backed by widgetN.txt in the app's private
 * datos directory, with N the slot index. loadAll fills the table once from those files, and the
 * synchronized lookups and saves then work on it. create and defaultWidget build instances outside
 * the table. defaultWidget chooses its station from the init-place preference or from a separate
 * fakewidget.txt file.
 */
package net.cyneria.android.weather;

import android.content.Context;

import java.io.File;

import net.cyneria.android.meteo.PrefApp;

public class WidgetHolder extends WidgetBase {
    private static boolean initialized = false;
    protected static WidgetHolder[] widgets = new WidgetHolder[10];

    protected WidgetHolder() {
        super();
    }

    /**
     * Counts the stored widget instances, skipping those of type 5.
     */
    public static synchronized int countActive() {
        // Type 5 is the type whose widgetClasses entry is WidgetApp11.
        int contar = 0;
        for (int i = 0; i < widgets.length; i++)
            if (widgets[i] != null) {
                if (widgets[i].widgetType != 5) contar++;
            }
        return contar;
    }

    /**
     * Saves the configuration of a widget in the file of every slot holding its id.
     */
    public static synchronized int saveWidget(Context context, WidgetHolder wid) {
        int idxw;

        // Every slot with a matching id gets its file written, so a duplicated id is written more
        // than once, and a widget held in no slot is not written at all.
        for (idxw = 0; idxw < widgets.length; idxw++) {
            if (widgets[idxw] != null && widgets[idxw].widgetId == wid.widgetId) {
                wid.save(widgetFile(context, idxw));
            }
        }
        return idxw >= widgets.length ? -1 : idxw;
    }

    protected static File widgetFile(Context context, int index) {
        return new File(context.getDir("datos", 0), "widget" + index + ".txt");
    }

    /**
     * Gets a widget instance given its android id.
     */
    public static synchronized WidgetHolder findById(int id) {
        for (int i = 0; i < widgets.length; i++) {
            if (widgets[i] != null && widgets[i].widgetId == id) return widgets[i];
        }
        return null;
    }

    /**
     * Creates a new instance of widget.
     */
    public static WidgetHolder create(Context context, int id, int widgetType) {
        WidgetHolder result = new WidgetHolder();
        result.widgetId = id;
        result.widgetType = widgetType;
        // widgetType indexes layoutNames, so it must be 0 to 5. The new instance is not placed in
        // the table.
        result.layout = layoutNames[widgetType];
        result.station = WidgetUpdater.nearestPlace(context);
        return result;
    }


    public static synchronized void loadAll(Context context) {
        // The flag makes later calls no-ops, so files written after the first call are not read
        // back into empty slots by this method.
        if (!initialized) {
            initialized = true;
            for (int i = 0; i < widgets.length; i++) {
                final File file = widgetFile(context, i);
                if (file.exists()) {
                    WidgetHolder widget = new WidgetHolder();
                    widget.station = new Station();
                    widget.load(file);
                    widgets[i] = widget;
                } else {
                    widgets[i] = null;
                }
            }
        }
    }


    public static WidgetHolder defaultWidget(Context context) {
        WidgetHolder wid = new WidgetHolder();
        wid.widgetId = 0;
        wid.widgetType = 0;
        wid.layout = layoutNames[0];

        // Case 1 takes the nearest lowres station, and case 0 uses WidgetUpdater.nearestPlace, as
        // does a missing saved file. Any other value restores fakewidget.txt, whose id, type and
        // layout then replace the defaults above.
        switch (PrefApp.getInitPlace(context)) {
            case 1:  // lugar mas cercano
                wid.station = StationLookup.nearestStation(context);
                break;
            case 0:
                wid.station = WidgetUpdater.nearestPlace(context);
                break;
            default: {  // lugar guardado
                final File file = new File(context.getDir("datos", 0), "fakewidget.txt");
                if (file.exists()) {
                    wid.station = new Station();
                    wid.load(file);
                } else {
                    wid.station = WidgetUpdater.nearestPlace(context);
                }
                break;
            }
        }

        return wid;
    }

    public static synchronized void saveFakeWidget(Context context, WidgetHolder wid) {
        wid.save(new File(context.getDir("datos", 0), "fakewidget.txt"));
    }

    public Observation loadObservation(Context context) {
        return Observation.load(context, station.icao);
    }
}
