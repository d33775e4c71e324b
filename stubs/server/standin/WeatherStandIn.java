/*
 * Stand-in for the four outside servers the app reads (not their code): the METAR/TAF file
 * server, the municipality forecast pages, the observation relay and the sun almanac. It listens
 * on 127.0.0.1 port 80; the hosts file beside this folder points their names at it.
 *
 * GET  weather.noaa.gov/PATH, www.aemet.es/PATH  -> DATA/<host>/PATH
 * GET  www.meteo-relay.example/tt/?k=REGION&w=ID -> DATA/www.meteo-relay.example/tt/REGION
 * POST aa.usno.navy.mil/cgi-bin/aa_pap.pl        -> sun events of the posted date and place
 * A file that is not there is a 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class WeatherStandIn {
    private static HttpServer server;

    /**
     * Starts serving dataDir once per JVM; false when port 80 is already taken.
     */
    public static synchronized boolean start(File dataDir) throws IOException {
        if (server != null) return true;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (BindException ex) {
            return false;
        }
        final File root = dataDir.getCanonicalFile();
        server.createContext("/", exchange -> {
            try {
                answer(exchange, root);
            } catch (RuntimeException ex) {
                send(exchange, 500, ex.toString().getBytes(StandardCharsets.ISO_8859_1));
            }
        });
        server.start();
        return true;
    }

    public static void main(String[] args) throws IOException {
        if (!start(new File(args.length > 0 ? args[0] : "stubs/data")))
            throw new BindException("127.0.0.1:80 is in use");
    }

    private static void answer(HttpExchange exchange, File root) throws IOException {
        final String host = exchange.getRequestHeaders().getFirst("Host").split(":")[0];
        final String path = exchange.getRequestURI().getPath();
        if (exchange.getRequestMethod().equals("POST") && path.equals("/cgi-bin/aa_pap.pl")) {
            final String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            send(exchange, 200, SunAlmanac.page(params(form)).getBytes(StandardCharsets.ISO_8859_1));
            return;
        }
        String name = host + path;
        if (host.equals("www.meteo-relay.example"))
            name += params(exchange.getRequestURI().getRawQuery()).get("k");
        final File file = new File(root, name).getCanonicalFile();
        if (!file.toPath().startsWith(root.toPath()) || !file.isFile()) {
            send(exchange, 404, "Not Found".getBytes(StandardCharsets.ISO_8859_1));
            return;
        }
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private static Map<String, String> params(String query) {
        final Map<String, String> result = new HashMap<>();
        if (query == null) return result;
        for (String pair : query.split("&")) {
            final String[] kv = pair.split("=", 2);
            result.put(URLDecoder.decode(kv[0], StandardCharsets.ISO_8859_1),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.ISO_8859_1) : "");
        }
        return result;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=iso-8859-1");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
