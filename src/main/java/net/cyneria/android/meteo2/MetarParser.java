/*
 * Fills an Observation from a weather report in one of two forms. In the first, parseTimestamp
 * reads the report time into the year-to-minute fields, writes a local date and time, and decides
 * daytime. Then parseMetar splits the METAR on spaces and runs the pressure, temperature, wind and
 * weather-flag scans, each over all tokens. The shared flags then get a day or night bit and
 * become data.image. In the second form, parseRelayFields copies comma-separated values straight
 * into the Observation. parseTimestamp must run before parseMetar, because daytime is read there.
 */
package net.cyneria.android.meteo2;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import net.cyneria.android.weather.Observation;

/**
 * Parser de informes METAR.
 *
 */
public class MetarParser {	
	/**
	 * Days before each month in a non-leap year, so March (month 3) gives 59.
	 */
	static final int cumulativeDays[] = {0,31,59,90,120,151,181,212,243,273,304,334};
	/**
	 * The constant factor cancels in the ratio taken by relativeHumidity, so only the exponential
	 * term affects the result.
	 */
	private double vaporPressure (double t) {
	    return(1.931456e8 * Math.pow(10.0,(-1779.75/(237.3+t))));
	}

	private int relativeHumidity (int airTemp, int dewPoint) {
	    double vps_air_temp      = vaporPressure(airTemp);
	    double vps_dewpoint_temp = vaporPressure(dewPoint);
	    // Equal air and dew-point temperatures give 100. The +0.5 rounds before truncating.
	    return((int)(vps_dewpoint_temp/vps_air_temp * 100. + .5));
	}

    // Genera una cadena de dos dígitos de forma que el número sea igualo o mayor que 10. Es decir,
    // si el número tiene uno, se antepondrá un cero
    private String pad2(int n) {
        return ((n < 10) ? "0" : "") + n;
    }

    // Antepone src a num separados por uno o dos espacios según la longitud de src. Si src está
    // vacío o es "C", devuelve num
    private static String insertNumber (String src, String num) {
        if ((src == null) || (src.length() < 1) || src.equals("C")) return num;
        // "NE" and "15" give "NE  15", and "NNE" and "15" give "NNE 15", so values line up after
        // short and long prefixes.
        return ((src.length() < 3) ? (src + "  ") : (src + " ")) + num;
    }

    /**
     * Report time as parsed, before any zone shift. It is set by parseTimestamp and read by
     * setLocalTime and isDaytime.
     */
    private int year,month,day,hour,minute;
    private boolean daytime;
    private Observation data;
    public MetarParser (Observation dst) {
    	data = dst;
    }
    private boolean isDigits(String str, int iniPos, int len) {
        // Returns false when the range runs past the end, so callers can probe fixed positions in
        // short tokens without an index error.
        if (str.length() < iniPos + len)
            return false;

        for (int i = 0; i < len; i++) {
            char ch = str.charAt(iniPos + i);
            
            if (ch < '0') return false;
            if (ch > '9') return false;
        }

        return true;
    }

    private int parseDigits(String str, int iniPos, int len) {
        int result = 0;

        for (int i = 0; i < len; i++) {
            int ch = str.codePointAt(iniPos + i);

            // ch & 0x0f turns '0'..'9' into 0..9, so "1013" gives 1013. Other characters give
            // meaningless values, which is why callers test with isDigits where needed.
            result = result * 10 + (ch & 0x0f);
        }

        return result;        
    }
    private void setLocalTime() {
        TimeZone tz     = TimeZone.getDefault();
        // Obtenemos la hora del registro METAR
        GregorianCalendar cal = new GregorianCalendar(year, month-1,day,hour,minute);
        // incrementamos con el desfase
        int timeInMin = hour * 60 + minute;
        // The parsed time is taken as UTC, and the default zone's offset at that moment is added
        // in minutes. For example, 10:20 with a +2 h offset becomes 12:20. The addition can roll
        // into the next day, month or year.
        cal.add(Calendar.MINUTE, (tz.getOffset(GregorianCalendar.AD, year,
                        month-1, day, cal.get(Calendar.DAY_OF_WEEK), timeInMin * 60000) / 60000));
         
        // The date is dd/MM/yyyy, while the hour on the next line is not padded: 00:30 shows as
        // "0:30".
        data.date     = new StringBuilder(pad2(cal.get(Calendar.DAY_OF_MONTH))).append("/").append(pad2(cal.get(Calendar.MONTH) + 1)).append("/").append(cal.get(Calendar.YEAR)).toString();
        data.localTime = new StringBuilder(String.valueOf(cal.get(Calendar.HOUR_OF_DAY))).append(":").append(pad2(cal.get(GregorianCalendar.MINUTE))).toString();
    }

    private void parseQnh (String [] txt) {
        for (String str : txt) {
            // Every Q token with four digits is taken, so the last one wins: "Q1013" gives "1013".
            if (str.startsWith("Q") && isDigits(str, 1, 4)) {
                data.pressure = "" + parseDigits(str, 1, 4);
            }
        }
    }

    private boolean isTemp (String s) {
        // Accepts "05" and the negative form "M05"; any other length is rejected.
        if (s.length() == 2)
            return isDigits(s, 0, 2);

        if (s.length() == 3) {
            if (s.charAt(0) != 'M') return false;
            return isDigits(s, 1, 2);
        }

        return false;
    }	 

    private int parseTemp (String s) {
        if (s.length() == 2) return parseDigits(s, 0, 2);
        // The non-two-character case is "Mdd", so "M05" gives -5.
        return -parseDigits(s, 1, 2);	 
    }

    /**
     * Uses the first TT/DD token, where an M prefix means negative; the dew point
     * gives the relative humidity.
     */
    private void parseTemperature (String [] txt) {
        for (String str : txt) {
            // Only tokens with exactly one slash and a valid temperature before it count;
            // "M02/M05" gives air -2 and dew point -5. The loop stops at the first such token.
            // Humidity is left untouched when the dew point is not valid.
            String [] xx = str.split("/");
            if (xx.length != 2) continue;
            if (!isTemp(xx[0])) continue;
            int airTemp = parseTemp(xx[0]);
            data.temperature = "" + airTemp;
            if (isTemp(xx[1]))
                data.humidity = ""+ relativeHumidity(airTemp, parseTemp(xx[1]));
            break;
        }
    }

    private void parseWindSpeed (String [] txt) {
        int len;
        String windDir = "";
        String windSpeed = "";
        String windGust = "";

        for (String str : txt) {
            len = str.length();
            // Wind tokens end in "KT" and have at least 7 characters, as in "24015KT" or
            // "24015G25KT".
            if (len < 7) continue;
            if (str.charAt(len - 2) != 'K') continue;
            if (str.charAt(len - 1) != 'T') continue;

            // Formato dddffGggKT
            if (!isDigits(str, 3, 2)) {
                windDir     = "";
                windSpeed   = "";
                windGust    = "";
                break;
            }
            // 15 kt gives 15 × 1.852 = 27.78, plus 0.5, truncated to 28 km/h.
            int speed = (int) (parseDigits(str, 3, 2) * 1.852 + 0.5); // nudos a kms/h
            windSpeed = "" + speed;	
            // A calm wind is reported as speed "0" with no direction and no gust.
            if (speed == 0) {
                windDir = "";
                windGust = "";
                break;
            }

            // "VRB05KT" gives direction "VRB" and the speed, with any gust ignored.
            if (str.charAt(0) == 'V') {
                windDir     = "VRB";
                windGust    = "";
                break;
            }

            if (isDigits(str, 0, 3)) {
                // Only the tens of degrees are used, mapped to sixteenths of a circle. 240° gives
                // 24 × 16 / 36 + 0.5 = 11.17, so index 11, and 360° gives index 16. The range
                // check keeps larger values from indexing windDirections.
                int dir = (int) (parseDigits(str, 0, 2) * 16.0 / 36.0+0.5);
                if ((dir >= 0) && (dir <= 16)) {
                    windDir = data.windDirections[dir];            
                }
            }

            // A gust needs 'G' right after the two speed digits: "24015G25KT" gives 25 kt, which
            // is 46.3 + 0.5 truncated to 46 km/h.
            if (str.charAt(5) != 'G') break;
            if (!isDigits(str, 6, 2)) break;
            int windGustSpeed = (int) (parseDigits(str, 6, 2)*1.852+0.5); // nudos a kms/h
            windGust = "" + windGustSpeed;
            break;
        }

        // The space goes in only when a direction exists, so a calm wind is just "0".
        if (windDir.length() > 0)
            windDir += " ";

        data.wind    = windDir + windSpeed;
        data.gust    = windGust;
    }
    
    boolean isDaytime() {
        // Aproxima si es de día: la duración del día oscila entre 9,5 y 14,5 horas según la
        // época del año y queda siempre centrada en las 12:30
        double  midday = 12.5;                    // Hora central del día
        double  maxVariance = 2.5;                   // Variación máxima de la duración del día
        // Days are counted from day 80 of the year, so 21 June gives 151 + 21 − 1 − 80 = 91. That
        // is a quarter turn, so sin ≈ 1, the day lasts 14.5 h and it runs from 5.25 to 19.75. This
        // uses the parsed hour and minute, not the zone-shifted time.
        double     dayOfYear = day + cumulativeDays[month-1] - 1 - 80;    // día del año desde el equinoccio (aprox.)
        double  angle = 6.283185307179586 * dayOfYear / 365.0;

        // Take the sine of the day of the year to smooth the transition 
        double dayLength = maxVariance * Math.sin(angle) + 12.0;

        // calculate sunrise and sunset times
        double sunrise = midday - dayLength / 2.0;
        double sunset  = dayLength / 2.0 + midday;
	
        double fh = hour + minute/60.0;
        return (fh > sunrise && fh < sunset);
    }
    public boolean parseTimestamp (String tag) {
        // The expected layout is "yyyy/MM/dd HH:mm", exactly 16 characters, with the four
        // separators checked.
        if (tag.length() != 16) return false;
        if (tag.charAt( 4) != '/') return false;
        if (tag.charAt( 7) != '/') return false;
        if (tag.charAt(10) != ' ') return false;
        if (tag.charAt(13) != ':') return false;
        year    = parseDigits(tag,  0, 4);
        month   = parseDigits(tag,  5, 2);
        day = parseDigits(tag,  8, 2);
        hour    = parseDigits(tag, 11, 2);
        minute  = parseDigits(tag, 14, 2);
        // Both calls read the fields just assigned, so they must follow them.
        setLocalTime();

        daytime     = isDaytime();
        return true;
    }

    public boolean parseRelayFields(String [] fields) {
        // Needs at least 11 comma-separated fields. fields[0] must hold one '=' followed by a
        // date, " a las " and a time. Fields 3 and 5 are placed before the values in fields 2 and
        // 4 through insertNumber.
        if (fields.length < 11) return false;
        String [] tags = fields[0].split("=");
        if (tags.length != 2) return false;

        String [] date = tags[1].split(" a las ");
        if (date.length != 2) return false;
        
        data.date     = date[0];
        data.localTime = date[1];
        data.temperature = fields[1];
        data.wind      = insertNumber(fields[3], fields[2]);
        data.gust      = insertNumber(fields[5], fields[4]);
        data.precipitation  = fields[ 6];
        data.pressure = fields[ 7];
        data.tendency  = fields[ 8];
        data.humidity    = fields[ 9];
        return true;
    }

    public void parseMetar(String metarTxt) {
       String [] txt = metarTxt.split(" ");
        parseQnh(txt);
        parseTemperature(txt);
        parseWindSpeed(txt);
        parseWeatherFlags(txt);

		// Must come after parseWeatherFlags, which resets flags. Bit 24 marks day and bit 25 marks
		// night.
		if (daytime) 
			flags |= 0x1000000;
		else
			flags |= 0x2000000;

        data.image = flags;
    }

    /**
     * Shared between parseWeatherFlags, which builds it, and parseMetar, which adds the day bit
     * and stores it.
     */
    int flags;
    void parseWeatherFlags(String [] txt) {
        flags = 0;

        for (String t : txt) {
            // CAVOK discards anything found so far and ends the scan with only bits 23 and 8 set.
            if (t.equals("CAVOK")) {
                flags = (1 << 23) + (1 << 8);
                return;
            }
            
            int mask = 0;
    
            // Cloud cover (bits 0 to 6) and intensity (bits 12 and 13) must start the token, while
            // phenomena (bits 14 to 21) may appear anywhere in it. "-SHRA" sets bits 13, 14 and
            // 16. DZ also sets the rain bit 16, and HZ also sets the BR bit 19.
            if (t.indexOf("SKC") == 0) mask |= (1 <<  0); 
            if (t.indexOf("NSC") == 0) mask |= (1 <<  1); 
            if (t.indexOf("FEW") == 0) mask |= (1 <<  2); 
            if (t.indexOf("SCT") == 0) mask |= (1 <<  3); 
            if (t.indexOf("BKN") == 0) mask |= (1 <<  4); 
            if (t.indexOf("OVC") == 0) mask |= (1 <<  5); 
            if (t.indexOf("VV0") == 0) mask |= (1 <<  6); 

            if (t.indexOf("+")  == 0) mask |= (1 << 12); 
            if (t.indexOf("-")  == 0) mask |= (1 << 13); 

            if (t.indexOf("SH") >= 0) mask |= (1 << 14); 
            if (t.indexOf("TS") >= 0) mask |= (1 << 15); 
            if (t.indexOf("RA") >= 0) mask |= (1 << 16); 
            if (t.indexOf("SN") >= 0) mask |= (1 << 17); 
            if (t.indexOf("FG") >= 0) mask |= (1 << 18); 
            if (t.indexOf("BR") >= 0) mask |= (1 << 19);

            if (t.indexOf("DZ") >= 0) mask |= (1 << 20) + (1 << 16); 
            if (t.indexOf("HZ") >= 0) mask |= (1 << 21) + (1 << 19); 

            flags |= mask;
        }

        // Summary cloud bits 8 to 11 are added independently, so "FEW020 BKN040" sets both bit 9
        // and bit 10.
        if ((flags & ((1 << 5) + (1 << 6))) != 0)
            flags |= (1 << 11); // OVC, VV0

        if ((flags & ((1 << 3) + (1 << 4))) != 0)
            flags |= (1 << 10); // SCT, BKN

        if  ((flags & (1 << 2)) != 0)
            flags |= (1 << 9); // FEW

        if  ((flags & ((1 << 0) + (1 << 1))) != 0)
            flags |= (1 << 8); // SKC, NSC

    }
}
