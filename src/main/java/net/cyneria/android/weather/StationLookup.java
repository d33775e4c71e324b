/*
 * Answers location and region queries either by scanning comma-separated asset files line by line
 * with LineReader or by searching string arrays from resources. lowres.raw lines carry seven
 * fields and become Station objects; hires.raw lines carry six fields and yield pairs of strings
 * copied into the caller's array. When the filter preference is on, lowres lines are kept only if
 * their first field occurs within the obsok string. Distances are compared as y² + 0.6·x², with x
 * the longitude difference and y the latitude difference in degrees. An IOException ends a scan
 * quietly, keeping what was gathered.
 */
package net.cyneria.android.weather;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.LinkedList;

import net.cyneria.android.LineReader;
import net.cyneria.android.meteo.PrefApp;
import net.cyneria.android.meteo.R;

public class StationLookup {
    /**
     * Finds the name of the alert for the given area
     * @param alertCode Code of the alert
     * @return Name of the alert area
     */
    public static String findAlertName(final Context context, final String alertCode) {
        // Each entry is split on commas as name then code; the last entry whose code matches wins,
        // and "" is returned when none does.
        final String[] alertas = context.getResources().getStringArray(R.array.alertas);
        String name = "";
        for (int i = 0; i < alertas.length; i++) {
            String[] linea = alertas[i].split(",");
            if (linea[1].equals(alertCode)) name = linea[0];
        }
        return name;
    }


    /**
     * Finds the station closest to the last known network location.
     */
    public static Station nearestStation(final Context context) {
        String line;
        float longitude;
        float latitude;
        // Starting far above any real distance makes the first qualifying line the initial
        // candidate; result stays null if no line qualifies.
        float min = 10E9f;

        final LocationManager locMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Without a cached network fix, or on any exception such as a missing location
            // permission, the search uses fixed fallback coordinates.
            Location loc = locMgr.getLastKnownLocation("network");
            if (loc != null) {
                latitude = (float) loc.getLatitude();
                longitude = (float) loc.getLongitude();
            } else {
                latitude = 41.66f;
                longitude = -1.02f;
            }
        } catch (Exception ex) {
            latitude = 41.66f;
            longitude = -1.02f;
        }
        float d;
        Station result = null;
        final String okcod = context.getString(R.string.obsok);
        final boolean filter = PrefApp.isFilterEnabled(context);
        final LineReader reader = new LineReader();
        try {
            reader.open(context, "wicon/lowres.raw");
            while (reader.hasLine()) {
                line = reader.readLine();
                String[] linea = line.split(",", 7);
                if (linea.length == 7) {
                    // contains is a substring test, so the first field only has to appear
                    // somewhere in the obsok string.
                    if (!filter || okcod.contains(linea[0])) {
                        float x = longitude - Float.parseFloat(linea[3]);
                        float y = latitude - Float.parseFloat(linea[2]);
                        d = (y * y) + (x * (0.6f * x));
                        if (d < min) {
                            min = d;
                            // Only a strictly smaller distance replaces the candidate, so among
                            // equal distances the earliest line is kept.
                            result = Station.parseLine(line);
                        }
                    }
                }
            }
            reader.close();
        } catch (IOException ex) {
        }
        return result;
    }

    /**
     * Stations within a short distance of the given latitude and longitude.
     */
    public static Station[] nearbyStations(final Context context, float latitude, float longitude) {
        // At most 64 stations are collected; slots after the last match stay null.
        final Station[] result = new Station[64];
        int count = 0;
        float x, y, d;
        final String okcod = context.getString(R.string.obsok);
        final boolean filter = PrefApp.isFilterEnabled(context);
        final LineReader reader = new LineReader();
        try {
            reader.open(context, "wicon/lowres.raw");
            while (reader.hasLine()) {
                final String line = reader.readLine();
                String[] linea = line.split(",", 7);
                if (linea.length == 7) {
                    if (!filter || okcod.contains(linea[0])) {
                        x = longitude - Float.parseFloat(linea[3]);
                        // The one-degree box check rejects distant lines before the latitude is
                        // parsed. For example, x = 0.5 and y = 0.5 give 0.25 + 0.15 = 0.4, which
                        // is under 0.8, so the station is kept.
                        if (x >= -1.0f && x <= 1.0f) {
                            y = latitude - Float.parseFloat(linea[2]);
                            if (y >= -1.0f && y <= 1.0f) {
                                d = (y * y) + (x * (0.6f * x));
                                if (d < 0.8f) {
                                    result[count++] = Station.parseLine(line);
                                    if (count >= result.length) break;
                                }
                            }
                        }
                    }
                }
            }
            reader.close();
        } catch (IOException ex) {
        }
        return result;
    }


    /**
     * Fills the array with pairs of fields of the places whose region code matches.
     */
    public static void fillNamesByCode(final Context context, final String provinceCode, String[] place) {
        String line;
        final LineReader reader = new LineReader();
        int count = 0;

        try {
            reader.open(context, "wicon/hires.raw");
            while (reader.hasLine()) {
                line = reader.readLine();
                // Field 0 is matched against provinceCode, and fields 1 and 5 go into two
                // consecutive slots; slots past the last pair keep whatever the caller put there.
                String[] linea = line.split(",", 6);
                if (linea.length == 6 && linea[0].equals(provinceCode)) {
                    place[count++] = linea[1];
                    place[count++] = linea[5];
                    if (count >= place.length) break;
                }
            }
            reader.close();
        } catch (IOException ex) {
        }
    }


    public static void fillNearbyNames(final Context context, final float latitude, final float longitude, String[] place) {
        final LineReader reader = new LineReader();
        int count = 0;
        String line;
        float x, y;

        try {
            reader.open(context, "wicon/hires.raw");
            while (reader.hasLine()) {
                line = reader.readLine();
                String[] linea = line.split(",", 6);
                if (linea.length == 6) {
                    // hires.raw holds latitude in field 3 and longitude in field 4. For example, x
                    // = 0.8 and y = 0 pass the box and give 0.384, which is under 0.6, so the
                    // place is taken.
                    x = Float.parseFloat(linea[4]) - longitude;
                    if (x < -0.8f || x > 0.8f) continue;
                    y = Float.parseFloat(linea[3]) - latitude;
                    if (y < -0.6f || y > 0.6f) continue;

                    if ((x * (0.6f * x)) + (y * y) < 0.6f) {
                        place[count++] = linea[1];
                        place[count++] = linea[5];
                        if (count >= place.length) break;
                    }
                }
            }
            reader.close();
        } catch (IOException ex) {
        }
    }


    /**
     * Gets the capital name paired with the given code.
     */
    public static String capitalName(final Context context, final String provinceCode) {
        String[] capitales = context.getResources().getStringArray(R.array.capitales);
        // The array holds code and name pairs in consecutive entries, hence the step of two; ""
        // means no match.
        for (int i = 0; i < capitales.length; i += 2) {
            if (capitales[i].equals(provinceCode)) return capitales[i + 1];
        }
        return "";
    }


    public static Station[] airports(final Context context) {
        String[] aeropuertos = context.getResources().getStringArray(R.array.aeropuertos);
        // The array is sized to the raw entry count, so entries that fail to parse leave null
        // slots at the end.
        Station[] result = new Station[aeropuertos.length];
        int np = 0;
        for (int i = 0; i < aeropuertos.length; i++) {
            final Station station = Station.parseAirport(aeropuertos[i]);
            if (station != null) {
                result[np++] = station;
            }
        }
        return result;
    }


    /**
     * Parses the same way as airports but returns only the parsed stations, in resource order, in
     * a raw LinkedList.
     */
    public static LinkedList airportList(final Context context) {
        final String[] aeropuertos = context.getResources().getStringArray(R.array.aeropuertos);
        final LinkedList result = new LinkedList();
        for (int i = 0; i < aeropuertos.length; i++) {
            final Station station = Station.parseAirport(aeropuertos[i]);
            if (station != null) result.add(station);
        }
        return result;
    }


    /**
     * Uses the same code and name pair layout as capitalName, looked up in the destacadas array.
     */
    public static String highlightedName(final Context context, final String station) {
        String[] destacados = context.getResources().getStringArray(R.array.destacadas);
        for (int i = 0; i < destacados.length; i += 2) {
            if (destacados[i].equals(station)) return destacados[i + 1];
        }
        return "";
    }


    public static Station[] stationsInRegion(final Context context, final String region) {
        Station[] result = new Station[128];
        int np = 0;
        Station station;
        final String okcod = context.getString(R.string.obsok);
        final boolean filter = PrefApp.isFilterEnabled(context);
        final LineReader reader = new LineReader();
        try {
            reader.open(context, "wicon/lowres.raw");
            while (reader.hasLine()) {
                String txt = reader.readLine();
                String[] linea = txt.split(",", 7);
                if (linea.length == 7) {
                    // The filter test runs before the region test, and matches are stored until
                    // 128 slots are filled, with null after the last one.
                    if (filter && !okcod.contains(linea[0])) continue;
                    if (linea[1].equals(region)) {
                        station = Station.parseLine(txt);
                        result[np++] = station;
                        if (np >= result.length) break;
                    }
                }
            }
            reader.close();
        } catch (IOException ex) {
        }
        return result;
    }
}
