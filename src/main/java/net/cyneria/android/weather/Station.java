/*
 * Describes one weather station and builds it either from one of two comma-separated line formats
 * or from a Properties store. parseLine and parseAirport return null when the field count is
 * wrong. save and load use the same key for each field, so one round-trips into the other.
 */
package net.cyneria.android.weather;

import java.util.Properties;

public class Station {
    public String name = "";
    public String icao = "";
    public String forecastCode = "";
    public String radarCode = "";
    public float latitude = 0f;
    public float longitude = 0f;

    public static Station parseLine(String line) {
        Station result = null;
        // The limit of 7 keeps any commas in the final name field inside fields[6]; the first two
        // fields are joined back as the icao value, and fields[4] is not read.
        final String[] fields = line.split(",", 7);
        if (fields.length == 7) {
            result = new Station();
            result.name = fields[6];
            result.icao = fields[0] + "," + fields[1];
            result.forecastCode = fields[5];
            result.latitude = Float.parseFloat(fields[2]);
            result.longitude = Float.parseFloat(fields[3]);
        }
        return result;
    }

    public static Station parseAirport(String line) {
        Station result = null;
        final String[] linea = line.split(",");
        if (linea.length == 6) {
            result = new Station();
            result.name = linea[0];
            result.icao = linea[1];
            result.forecastCode = linea[2];
            result.radarCode = linea[3];
            // Coordinates arrive as whole seconds: 149400 / 3600 gives 41.5 degrees. A non-numeric
            // value throws NumberFormatException to the caller.
            result.latitude = Integer.parseInt(linea[4]) / 3600.0f;
            result.longitude = Integer.parseInt(linea[5]) / 3600.0f;
        }
        return result;
    }

    public Station() {
    }

    public Station copy() {
        final Station result = new Station();
        result.name = name;
        result.icao = icao;
        result.forecastCode = forecastCode;
        result.radarCode = radarCode;
        result.latitude = latitude;
        result.longitude = longitude;
        return result;
    }

    public void save(Properties store) {
        store.setProperty("name", name);
        store.setProperty("oaci", icao);
        store.setProperty("cp", forecastCode);
        store.setProperty("ra", radarCode);
        store.setProperty("lat", "" + latitude);
        store.setProperty("lon", "" + longitude);
    }

    public void load(Properties store) {
        name = store.getProperty("name");
        icao = store.getProperty("oaci");
        forecastCode = store.getProperty("cp");
        radarCode = store.getProperty("ra");
        // A missing or unparsable lat or lon is ignored and the previous values are kept; if lat
        // fails, lon is not read either. Missing string keys become null.
        try {
            latitude = Float.parseFloat(store.getProperty("lat"));
            longitude = Float.parseFloat(store.getProperty("lon"));
        } catch (Exception ex) {
        }
    }

    public boolean hasIcao() {
        return icao != null && icao.length() == 4;
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public String toString() {
        return name;
    }
}
