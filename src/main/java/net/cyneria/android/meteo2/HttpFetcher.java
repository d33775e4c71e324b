/*
 * Downloads a text document over plain HTTP/1.0 on port 80 and returns its body decoded with the
 * chosen charset. Each public fetch method first sets the shared fields path, server, host and
 * charset, then calls execute. execute runs fetch, which opens the socket, writes the request in
 * sendRequest and reads the reply in readBody. Failures are not thrown to the caller: execute
 * returns the exception's toString() text in place of a body.
 */
package net.cyneria.android.meteo2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class HttpFetcher {
	static public final String cachedBody = null;

	/**
	 * server is the host the socket connects to and host is the Host header value. The last fetch
	 * method called on an instance decides all four fields.
	 */
	String charset, server, host, path;
	private String readBody(InputStream is){
		
		try {
			// Reads until the stream ends or 1 MiB is filled, so anything past 1 MiB is dropped.
			// The request is HTTP/1.0, so the server ends the stream after one response.
			byte[] buffer = new byte[1024*1024];
			int len = 0;
			while(len < buffer.length) {
				int read = is.read(buffer, len, buffer.length - len);
				if (read < 1) break;
				len += read;
			}

	        // The first blank line separates headers from body. The limit of 2 keeps any later
	        // blank lines inside the body.
	        String []r = (new String(buffer, 0, len, charset)).split("\r\n\r\n", 2);

			if (r.length != 2)
				throw new Exception("Error en respuesta del servidor");

			return r[1];

		} catch (Throwable throwable) {
			// Passes any throwable on unchecked, including the Exception thrown just above, so
			// execute's catch receives it.
			throw rethrow(throwable);
		}
	}
	private void sendRequest (OutputStream os) throws IOException {
		String req =
			    "GET " + this.path + " HTTP/1.0\r\n" +
			    "Host: "+ this.host + "\r\n" +
			    "User-Agent: MeteoWDroid02\r\n\r\n";

	    // getBytes() uses the platform default charset.
	    os.write(req.getBytes());
		os.flush();
	}
	private String fetch() throws IOException {
		// Enviamos la peticion HTTP
		Socket s = new Socket(this.server, 80);

		try {
			sendRequest(s.getOutputStream());
			return readBody(s.getInputStream());
		} finally {
			// The socket is closed whether the read succeeds or throws.
			s.close();
		}
	}
	private String fetchTextFile(String base, String name) {
		this.path = base + name + ".TXT";
		this.server = this.host = "weather.noaa.gov";
		this.charset = "iso-8859-1";
		
		return execute();
	}
	
	public String execute() {
		String body;
		try {
			body = fetch();
		} catch (Exception exception) {
			return exception.toString();
		}
		return body;
	}
    public String fetchMunicipality(String code) {
    	this.path = "/es/eltiempo/prediccion/municipios/" + code;
    	this.server = this.host = "www.aemet.es";
    	this.charset = "iso-8859-1";
    	
    	return execute();
    }
    public String fetchQuery(String param_k, String param_w) {
    	this.path = "/tt/?k=" + param_k + "&w=" + param_w;
    	this.server = this.host = "www.meteo-relay.example";
    	this.charset = "iso-8859-1";

    	return execute();
    }
    public String fetchHourlyForecast(String code) {
    	this.path = "/es/eltiempo/prediccion/municipios/horas/"+code;
    	this.server = this.host = "www.aemet.es";
    	this.charset = "iso-8859-1";
    	
    	return execute();
    }
    public String fetchMetar(String station) {
    	if (cachedBody != null)
    		return cachedBody;

    	return fetchTextFile("/pub/data/observations/metar/stations/", station);
    }

    public String fetchTaf(String station) {
    	return fetchTextFile("/pub/data/forecasts/taf/stations/", station);
    }

    public String fetchShortTaf(String station) {
    	return fetchTextFile("/pub/data/forecasts/shorttaf/stations/", station);
    }
    
    /**
     * The cast to T is erased, so a checked throwable passes without being declared. The
     * RuntimeException return type only lets callers write "throw rethrow(...)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T)throwable;
    }
}
