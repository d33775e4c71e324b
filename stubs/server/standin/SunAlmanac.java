/*
 * Part of the almanac stand-in (see WeatherStandIn): the sun's events of one day, worked out with
 * the standard sunrise equation, laid out as a <pre> block of "Name   HH:MM" lines.
 */
package standin;

import java.util.Map;

class SunAlmanac {
    private static final double J2000 = 2451545.0;

    /**
     * Form fields: xxy xxm xxd the date; xx0 xx1 xx2 longitude sign (1 east, -1 west), degrees,
     * minutes; yy0 yy1 yy2 latitude; zz0 zz1 the zone's sign and hours.
     */
    static String page(Map<String, String> form) {
        final int year = num(form, "xxy"), month = num(form, "xxm"), day = num(form, "xxd");
        final double lon = num(form, "xx0") * (num(form, "xx1") + num(form, "xx2") / 60.0);
        final double lat = num(form, "yy0") * (num(form, "yy1") + num(form, "yy2") / 60.0);
        final double zone = num(form, "zz0") * num(form, "zz1");

        // Days from J2000 to the local noon of that date, then the solar transit
        final double n = julianDay(year, month, day) - J2000 + 0.0008;
        final double mean = Math.ceil(n) - lon / 360.0;
        final double m = Math.toRadians((357.5291 + 0.98560028 * mean) % 360.0);
        final double c = 1.9148 * Math.sin(m) + 0.02 * Math.sin(2 * m) + 0.0003 * Math.sin(3 * m);
        final double lambda = Math.toRadians((Math.toDegrees(m) + c + 180.0 + 102.9372) % 360.0);
        final double transit = J2000 + mean + 0.0053 * Math.sin(m) - 0.0069 * Math.sin(2 * lambda);
        final double decl = Math.asin(Math.sin(lambda) * Math.sin(Math.toRadians(23.4397)));

        final double rise = hourAngle(-0.833, lat, decl);
        final double civil = hourAngle(-6.0, lat, decl);
        // Only the sun's events are listed, while the real one-day almanac page also gives the
        // moon's.
        final StringBuilder sb = new StringBuilder("<html><body><pre>\n");
        sb.append("             SUN DATA FOR ONE DAY\n\n");
        sb.append(String.format("  Longitude %s %d %02d, Latitude %s %d %02d\n", lon < 0 ? "W" : "E",
                num(form, "xx1"), num(form, "xx2"), lat < 0 ? "S" : "N", num(form, "yy1"), num(form, "yy2")));
        sb.append(String.format("  %04d-%02d-%02d      Zone %+.0fh\n\n", year, month, day, zone));
        sb.append("                         SUN\n");
        line(sb, "Begin civil twilight", transit - civil, zone);
        line(sb, "Sunrise", transit - rise, zone);
        line(sb, "Sun transit", transit, zone);
        line(sb, "Sunset", transit + rise, zone);
        line(sb, "End civil twilight", transit + civil, zone);
        return sb.append("</pre></body></html>\n").toString();
    }

    /** Half the day arc, in days, for the sun at the given altitude; NaN if it never gets there. */
    private static double hourAngle(double altitude, double lat, double decl) {
        final double phi = Math.toRadians(lat);
        final double cos = (Math.sin(Math.toRadians(altitude)) - Math.sin(phi) * Math.sin(decl))
                / (Math.cos(phi) * Math.cos(decl));
        return Math.toDegrees(Math.acos(cos)) / 360.0;
    }

    private static void line(StringBuilder sb, String name, double julian, double zone) {
        if (Double.isNaN(julian)) return;
        final double hours = (julian + 0.5 - Math.floor(julian + 0.5)) * 24.0 + zone;
        int minutes = (int) Math.round(hours * 60.0);
        minutes = ((minutes % 1440) + 1440) % 1440;
        sb.append(String.format("        %-26s%02d:%02d\n", name, minutes / 60, minutes % 60));
    }

    /** Julian day at 0h UT of a Gregorian date. */
    private static double julianDay(int y, int m, int d) {
        if (m <= 2) {
            y--;
            m += 12;
        }
        final int a = y / 100;
        return Math.floor(365.25 * (y + 4716)) + Math.floor(30.6001 * (m + 1)) + d + 2 - a + a / 4 - 1524.5;
    }

    private static int num(Map<String, String> form, String key) {
        return Integer.parseInt(form.getOrDefault(key, "0").trim());
    }
}
