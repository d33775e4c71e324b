/*
 * Builds the form for an astronomical almanac query and sends it as a URL-encoded POST. formParams
 * alternates names and values, and the constructor overwrites the longitude sign, degrees and
 * minutes, the latitude degrees and minutes, and the date at fixed odd indices. post() turns the
 * pairs into the form entity and returns the reply body, or "" on any failure. buildReport is
 * separate: it joins a METAR with a TAF, or a short TAF when the TAF is not recent. Each part is
 * kept only if its leading timestamp is under 24 hours old, and the result is wrapped at 39
 * columns.
 */
package net.cyneria.android.meteo2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.cyneria.android.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class UsnoAlmanacRequest {
	/**
	 * Even indices are names and the next index is the value. Index 19 is xx0, 21 xx1, 23 xx2, 27
	 * yy1 and 29 yy2, and 7, 9 and 11 hold the year, month and day.
	 */
	private String[] formParams = {
		"FFX", "2", "ID", "MM", "ZZZ", "END",
		"xxy", "2013",
		"xxm", "10",
		"xxd", "15",
		"zz0", "-1", "zz1", "0",
		"place", "dumy",
		"xx0", "1",
		"xx1", "1",
		"xx2", "0",
		"yy0", "1",
		"yy1", "41",
		"yy2", "0",
	};
	
	public UsnoAlmanacRequest(long curr_time, float latitude, float longitude) {
		// El signo de la longitud va en xx0; grados y minutos, en valor absoluto
		if (longitude < 0) {
			formParams[19] = "-1";
			longitude = -longitude;
		}

		// The angle is converted to rounded minutes: 2.75 gives 2 and 45, and 2.999 gives 3 and 0.
		int minutes = (int)(longitude * 60 + 0.5f);
		// Whole degrees and the remaining minutes, from the rounded total.
		formParams[21] = ""+minutes / 60;
		formParams[23] = ""+minutes % 60;

		minutes = (int)(latitude * 60 + 0.5f);
		// Same rounding as longitude: 41.5 gives 2490 minutes, so 41 and 30.
		formParams[27] = ""+minutes / 60;
		formParams[29] = ""+minutes % 60;
		
		setDate(curr_time);
	}

	public static String buildReport(String code) {
		HttpFetcher fetcher = new HttpFetcher();
        String wf = fetcher.fetchMetar (code);

        String status = "\r\n";
        // The fetched text is kept only when its start parses as a recent timestamp. An error text
        // returned by HttpFetcher fails the parse and is dropped.
        if (isRecent(wf)) status += wf;
        status += "\r\n\r\n";    
        
        wf = fetcher.fetchTaf(code);
        // Falls back to the short TAF only when the full TAF is not recent.
        if (!isRecent(wf)) wf = fetcher.fetchShortTaf (code);
        if (isRecent(wf))  status += wf;
        return wrapLines(status);
	}
	
	private void setDate(long curr_time) {
		// %tY, %tm and %td format the millisecond time in the default zone, as a four-digit year
		// and a zero-padded month and day.
		formParams[7] = String.format("%tY", curr_time);
		formParams[9] = String.format("%tm", curr_time);
		formParams[11] = String.format("%td", curr_time);
	}
	
    private static boolean isRecent(String src) {
        try {
            // parse(String) reads from the start of the text and ignores what follows, so the
            // report body after the first line does not stop the match.
            Date when = new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(src);
            Date today = new Date(System.currentTimeMillis());
            // Recent means less than 86,400,000 ms old. A timestamp in the future gives a negative
            // difference and also counts as recent.
            return (today.getTime() - when.getTime() < (1000*60*60*24));
        } catch (ParseException e) {
        	return false;
        }       
    }    
    
    // Trocea un texto en líneas que no superen los 39 caracteres
    private static String wrapLines(String txt) {
        // A line over 39 characters is cut at the last space at or before index 39. The rest goes
        // on a new line after "\r\n ", and since the rest starts with that space, continuation
        // lines are indented.
        txt = txt.replace("\r", "");
        String [] lines = txt.split("\n");
        String res = "";
        for (int m = 0; m < lines.length; m++) {
            String l = lines[m];
            while (l.length() > 39) {
                int count = 39;
                while (l.charAt(count) != ' ') count--;
                res += l.substring(0, count) + "\r\n ";
                l = l.substring(count);
            }
            res += l+"\r\n";
        }
        return res;
    }
    
    /**
     * Realiza una consulta "post" HTTP al servicio astronómico del USNO para obtener los datos
     * del día para las coordenadas proporcionadas.
     */
    public String post() {
		// A new client is created for each call, and its connection manager is shut down after the
		// request whether it succeeded or not.
		HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(
        	  "http://aa.usno.navy.mil/cgi-bin/aa_pap.pl");
        
        String content = "";
	    
	    try {
	        List nameValuePairs = toNameValuePairs();
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	        HttpResponse response = httpclient.execute(httppost);
	        HttpEntity resEntity = response.getEntity();
	    	// A missing entity or any exception, which is only logged, leaves content as "".
	    	if (resEntity != null)
	    		content = EntityUtils.toString(resEntity);
	    } catch (Exception e) {
	    	Logger.log("HttpPost", e.getMessage());
	    }
	    httpclient.getConnectionManager().shutdown();

        return content;
    }
    
	public List toNameValuePairs() {
		List data = new ArrayList(28);
		// Pairs each name with the value after it, so the 30 entries give 15 form fields.
		for(int i=0; i< this.formParams.length; i+=2)
		   data.add(new BasicNameValuePair(this.formParams[i], this.formParams[i+1]));
		return data;
	}
    
}
