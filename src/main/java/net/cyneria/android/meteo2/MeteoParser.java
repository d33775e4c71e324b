package net.cyneria.android.meteo2;

import android.content.Context;

import net.cyneria.android.weather.Observation;

public class MeteoParser {
	MetarParser parser;
	
	public MeteoParser(Observation dst) {
		parser = new MetarParser(dst);
	}
    /**
     * Construye el documento con la predicción correspondiente al municipio indicado.
     * @param municipalityCode Código alfanumérico del municipio de la predicción.
     * @return El fragmento HTML con la localidad y la tabla de la predicción.
     */
    public static String fetchForecast(Context context, String municipalityCode) {
        HttpFetcher fetcher = new HttpFetcher();
        String content = fetcher.fetchMunicipality(municipalityCode);            
        return buildForecastHtml (content);
    }

    // Devuelve src desde la primera aparición de "lookFor=". Si no aparece, devuelve una cadena
    // vacía
    private static String substringFrom(String src, String lookFor) {
        // The match requires lookFor to be followed by '='. The result keeps the "lookFor="
        // prefix.
        int idx = src.indexOf(lookFor + '=');
        return (idx < 0) ? "" : src.substring(idx);
    }

    /**
     * Returns the text strictly between the first start and the next end after it. If either is
     * missing it returns "", never null.
     */
    private static String extractBetween(String src, String start, String end) {
        int idx = src.indexOf(start);
        if (idx < 0 ) return "";
        idx += start.length();        
        int end_pos = src.indexOf(end, idx);
        return (end_pos < 0) ? "" : src.substring(idx, end_pos);
    }

    /**
     * Actualiza dst con los datos actuales de la estación proporcionada y los guarda.
     * @param code Código OACI de la estación si tiene longitud 4; en otro caso, los parámetros
     *        de la consulta separados por una coma.
     * @return true si se han obtenido los datos.
     */
    public static boolean updateWeather(Context context, String code, Observation dst) {
    	boolean result;
    	MeteoParser parser = new MeteoParser(dst);
        
        // A four-character code is treated as a station and fetched as METAR. Any other code takes
        // the comma-separated query path.
        if (code.length() == 4)
        	result = parser.parseMetarReport(code);
        else
        	result = parser.parseRelayReport(code);
        
        // Nothing is saved on failure, but dst may already hold fields parsed before the failure.
        if (!result) return false;

        // Minutes since the Unix epoch, truncated to int. For example, 1,700,000,000,000 ms gives
        // 28,333,333 minutes, which fits easily in an int.
        int minutesFromEpoch = ((int)(System.currentTimeMillis()/1000L/60L));
        // The stored tick is set five minutes behind the current minute.
        dst.tick = minutesFromEpoch - 5;
        
        dst.save(context, code);
        
        return true;
    }
    
    private boolean parseRelayReport(String data) {
        HttpFetcher fetcher = new HttpFetcher();

        // The limit of 2 keeps any later commas inside params[1], so "w,k,x" gives "w" and "k,x".
        // Input without a comma is rejected.
        String []params = data.split(",", 2);
        if (params.length != 2) return false;

        // params[1] is sent as k and params[0] as w. The reply is cut to start at "w=" so that
        // fields[0] splits on '='. If "w=" is absent, content is empty, split gives one field, and
        // the field-count check fails.
        String content = substringFrom(fetcher.fetchQuery(params[1], params[0]), params[0]);
        
        return parser.parseRelayFields(content.split(","));
    }
    

    /**
     * Construye el documento con la predicción horaria para el municipio indicado
     * @param municipalityCode Código alfanumérico del municipio de la predicción.
     * @return El fragmento HTML con la localidad y la gráfica de la predicción.
     */
    public static String fetchHourly(Context context, String municipalityCode) {
        HttpFetcher fetcher = new HttpFetcher();
        String content = fetcher.fetchHourlyForecast(municipalityCode);            
        return buildHourlyHtml (content);
    }
    
    private boolean parseMetarReport(String airport) {
        String data = new HttpFetcher().fetchMetar(airport);

        // La primera línea es la fecha del informe; el resto, el METAR
        String []params = data.split("\n",2);
        // A reply without a newline is rejected here. This includes the exception text that
        // execute returns instead of a body.
        if (params.length != 2) return false;

        // The timestamp must be parsed first because it sets the date, local time and daytime that
        // parseMetar uses for the day/night flag.
        if (!parser.parseTimestamp(params[0])) return false;
                
        parser.parseMetar(params[1]);
                
        return true;
    }

    // Se construye un fragmento HTML a partir del contenido dado. Se repone el bloque
    // que identifica al municipio con el que se hizo la consulta
    private static String buildForecastHtml(String content) {
        String city = extractBetween(content,"Capital:</span>","(altitud:");
        String forecast = extractBetween(content,"<table", "</table>");

        if ((city.length() == 0) || (forecast.length() == 0))
            return null;

        return
            "<span id=\"cabecera_localidad\">Localidad:" +
            " <span id=\"cabecera_nombre\">" +
            city +
            "</span></span>"+
            "<table" +
            forecast +
            "</table>";
    }    

    private static String buildHourlyHtml(String content) {
        String city = extractBetween(content,"Capital:</span>","(altitud:");
        String forecast = extractBetween(content,"<div class=\"contenedor_grafica_popups\"", "<div class=\"contenedor_central_dch\">");
        
        if ((city.length() == 0) || (forecast.length() == 0))
            return null;

        return
            "<span id=\"cabecera_localidad\">Localidad:" +
            " <span id=\"cabecera_nombre\">" +
            city +
            "</span></span>"+
            "<div class=\"contenedor_grafica_popups\"" +
            forecast;
    }    

    /**
     * Lines without ':' carry no time and are skipped. " transit" is joined to the word before it,
     * so "Sun transit 12:30" yields the single token "Suntransit".
     */
    private static String extractToken(String line) {
        int idx = line.indexOf(':');
        if (idx < 0)
            return null;

        line = line.replace(" transit", "transit");
        return line.split(" ",2)[0];
    }

    // Convierte una cadena del tipo 12:34 en un tiempo expresado en minutos
    private static int parseTimeMinutes(String str) {
        // Expects two digits on each side of the first ':'. '& 0x0f' turns an ASCII digit into its
        // value. "06:45" gives 0*600 + 6*60 + 4*10 + 5 = 405.
        int idx = str.indexOf(':');
        int result =
            (str.charAt(idx - 2) & 0x0f) * 600 +
            (str.charAt(idx - 1) & 0x0f) * 60 +
            (str.charAt(idx + 1) & 0x0f) * 10 +
            (str.charAt(idx + 2) & 0x0f);
        
        // Events marked as belonging to the preceding or following day shift by 1440 minutes, so
        // results can be negative or above 1439.
        if (str.indexOf("preceding") > 0)
            result -= 24*60;
            
        if (str.indexOf("following") > 0)
            result += 24*60;
            
        return result;
    }
    
    /**
     * Collects each <p> paragraph containing "Moon" at a position after 0, and prefixes each one
     * with '$'.
     */
    private static String extractMoonLines(String src) {
        String res = "";
        int startPos = 0;
        for(;;) {
            startPos = src.indexOf("<p>", startPos);
            if (startPos < 0) break;
            startPos += 3;
            int endPos = src.indexOf("</p>", startPos);
            if (endPos < 0) break;
            String paragraph = src.substring(startPos, endPos);
            if (paragraph.indexOf("Moon") > 0) {
                // '&' becomes '=' so that "&nbsp;" turns into "=nbsp;" and then into a space.
                // Other entities keep the '='. Double spaces are collapsed in one pass only.
                paragraph = 
                    paragraph.
                    replace('\r',' ').
                    replace('\n',' ').
                    replace('\t',' ').
                    replace('&','=').
                    replace("=nbsp;"," ").
                    replace("  "," ");
                res += "$" + paragraph;
            }
            startPos = endPos + 4;
        }
        return res + "";
    }

        
    private static String parseAlmanac(String src) {
        String [] lines = extractBetween(src, "<pre>", "</pre>").split("\n");
        // A <pre> block with fewer than 10 lines is treated as having no data.
        if (lines.length < 10)
            return "";

        String result = "";
        for (int i = 0; i < lines.length; i++) {
            lines[i] = lines[i].trim();
            String token = extractToken(lines[i]);
            if (token == null)
                continue;
            int t = parseTimeMinutes(lines[i]);
            if (result.length() > 0)
                result += ",";
            // Produces entries such as "Sunrise:405,Sunset:1130".
            result += token + ":" + t;
        }
        return result + extractMoonLines(src);
    }
    
    /**
     * Obtiene los datos astronómicos del día indicado para las coordenadas proporcionadas.
	 *
     * @param curr_time Instante cuya fecha se consulta.
     * @param latitude Latitud de la localidad en grados decimales.
	 * @param longitude Longitud de la localidad en grados decimales.
     * @return Los eventos del día con su hora en minutos, separados por comas, seguidos de los
     *         párrafos referidos a la Luna.
     */
    public static String buildAlmanac(long curr_time, float latitude, float longitude) {
        
        String content = new UsnoAlmanacRequest(curr_time, latitude, longitude).post();
        return parseAlmanac(content);
    }
}
