/*
 * Checks how MetarParser turns a timestamp and a METAR report into the fields of an Observation:
 * wind in km/h with a compass point, temperature, humidity, pressure, the image bit flags, and the
 * local date and time. The metar helper loads an empty Observation, requires parseTimestamp to
 * succeed before parseMetar runs, and returns the filled observation. The stamp's time decides
 * whether the day or the night flag is set. Tests that change the default time zone rely on
 * restoreZone to put back the zone saved when the instance was built.
 */
package net.cyneria.android.meteo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

import net.cyneria.android.weather.Observation;

/**
 * The METAR rules the current weather rests on.
 */
public class MetarParserTest {
    /**
     * Captured when the test instance is built, before any test can change the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * The assertion stops the test if the stamp format is rejected, since parseMetar needs the
     * parsed timestamp.
     */
    private static Observation metar(String stamp, String report) {
        Observation o = Observation.load(null, null);
        MetarParser parser = new MetarParser(o);
        assertTrue(parser.parseTimestamp(stamp));
        parser.parseMetar(report);
        return o;
    }

    private static Observation metar(String report) {
        return metar("2026/12/12 12:00", report);
    }

    @Test
    public void windInKilometresPerHourWithCompassPointAndGust() {
        // Knots times 1.852, rounded: 15 kt gives 28 km/h, the 28 kt gust 52, 10 kt gives 19 and 3
        // kt gives 6. The compass point is padded to four characters before the speed, calm
        // 00000KT gives "0" with no point, and a ///// wind gives an empty string.
        Observation o = metar("LEZG 121200Z 27015G28KT 9999");
        assertEquals("W   28", o.wind);
        assertEquals("52", o.gust);
        assertEquals("N   19", metar("LEZG 121200Z 35010KT 9999").wind);
        o = metar("LEZG 121200Z VRB03KT 9999");
        assertEquals("VRB 6", o.wind);
        assertEquals("", o.gust);
        assertEquals("0", metar("LEZG 121200Z 00000KT 9999").wind);
        assertEquals("", metar("LEZG 121200Z /////KT 9999").wind);
    }

    @Test
    public void temperaturesBelowZeroAndHumidity() {
        // M marks a value below zero. Humidity comes from temperature and dew point (-2 and -8
        // give 63, 20 and 10 give 53), and Q0998 loses its leading zero.
        Observation o = metar("LEZG 121200Z 27005KT M02/M08 Q1030");
        assertEquals("-2", o.temperature);
        assertEquals("63", o.humidity);
        assertEquals("1030", o.pressure);
        o = metar("LEZG 121200Z 27005KT 20/10 Q0998");
        assertEquals("20", o.temperature);
        assertEquals("53", o.humidity);
        assertEquals("998", o.pressure);
        // Reports can hold two spaces in a row
        assertEquals("1021", metar("LEZG 121200Z 27005KT  CAVOK 05/01 Q1021").pressure);
    }

    @Test
    public void cloudAndWeatherFlagsWithDayOrNight() {
        int day = 0x01000000, night = 0x02000000;
        // The day or night bit follows the stamp, not the report: 22:00 in December sets night,
        // while 05:30 on 21 June sets day.
        assertEquals((1 << 23) + (1 << 8) + day, metar("LEZG 121200Z 27005KT CAVOK FEW020 -RA").image);
        assertEquals((1 << 2) | (1 << 4) | (1 << 9) | (1 << 10) | day, metar("LEZG 121200Z FEW020 BKN040").image);
        assertEquals((1 << 13) | (1 << 14) | (1 << 16) | (1 << 5) | (1 << 11) | day,
                metar("LEZG 121200Z -SHRA OVC010").image);
        assertEquals((1 << 15) | (1 << 16) | (1 << 6) | (1 << 11) | day, metar("LEZG 121200Z TSRA VV001").image);
        assertEquals((1 << 20) | (1 << 16) | (1 << 21) | (1 << 19) | day, metar("LEZG 121200Z DZ HZ").image);
        assertEquals((1 << 18) | night, metar("2026/12/12 22:00", "LEZG 122200Z FG").image);
        assertEquals((1 << 1) | (1 << 8) | day, metar("2026/06/21 05:30", "LEZG 210530Z NSC").image);
    }

    @Test
    public void reportTimeShownInLocalTimeOfItsDate() {
        // In Europe/Madrid, 10:30 UT in July is 12:30 local, and 23:30 UT on 31 December rolls
        // over to 0:30 on 01/01/2027, with no leading zero on the hour; a stamp written with
        // dashes is rejected.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
        Observation summer = metar("2026/07/15 10:30", "LEZG 151030Z 27005KT");
        assertEquals("15/07/2026", summer.date);
        assertEquals("12:30", summer.localTime);
        Observation winter = metar("2026/12/31 23:30", "LEZG 312330Z 27005KT");
        assertEquals("01/01/2027", winter.date);
        assertEquals("0:30", winter.localTime);
        assertFalse(new MetarParser(winter).parseTimestamp("2026-12-31 23:30"));
    }

    @Test
    public void relayFieldsNeedElevenWithDateAndTime() {
        // parseRelayFields needs eleven comma-separated fields, and the first must split into date
        // and time at " a las "; ten fields fail, and so does a first field without that text.
        // Wind and gust are each a direction padded to four characters plus a speed, and calm
        // direction C with speed 0 gives "0".
        Observation o = Observation.load(null, null);
        MetarParser parser = new MetarParser(o);
        assertTrue(parser.parseRelayFields("9434=sáb 12/12/2026 a las 07:00,4.8,0,C,12,NO,0.0,1021.3,-0.2,78,x".split(",")));
        assertEquals("sáb 12/12/2026", o.date);
        assertEquals("07:00", o.localTime);
        assertEquals("0", o.wind);
        assertEquals("NO  12", o.gust);
        assertEquals("-0.2", o.tendency);
        assertEquals("78", o.humidity);
        assertFalse(parser.parseRelayFields("9434=sáb 12/12/2026 a las 07:00,4.8,0,C,12,NO,0.0,1021.3,-0.2,78".split(",")));
        assertFalse(parser.parseRelayFields("9434=sáb 12/12/2026 07:00,4.8,0,C,12,NO,0.0,1021.3,-0.2,78,x".split(",")));
    }
}
