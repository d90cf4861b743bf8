/*
 * Stand-in for the catalogue server at http://catalog.example, which can't be had here: a plain
 * HTTP server on 127.0.0.1 that answers the app's two requests from catalog.tsv beside this file.
 *   GET /getApps.php[?longitude=..&latitude=..]  an object with one key per category, holding the
 *                                                 apps listed under it, in the order first met
 *   GET /getMainData.php?search=Q                 an array of the apps whose title or subtitle
 *                                                 contains Q, ignoring case
 * The app reaches it through the JVM's proxy setting (http.proxyHost=127.0.0.1, http.proxyPort).
 * Alone: java stubs/catalog/catalog/CatalogServer.java [port]
 */
package catalog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CatalogServer {
    static final String DATA = "stubs/catalog/catalog/catalog.tsv";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        start(port);
        System.out.println("catalogue stand-in on 127.0.0.1:" + port);
    }

    public static HttpServer start(int port) throws IOException {
        final List<String[]> apps = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(DATA), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) apps.add(line.split("\t"));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/getApps.php", exchange -> {
            Map<String, List<String>> categories = new LinkedHashMap<>();
            for (String[] app : apps) {
                for (String category : app[6].split(",")) {
                    categories.computeIfAbsent(category, key -> new ArrayList<>()).add(json(app));
                }
            }
            StringBuilder body = new StringBuilder("{");
            for (Map.Entry<String, List<String>> category : categories.entrySet()) {
                if (body.length() > 1) body.append(',');
                body.append(quote(category.getKey())).append(":[").append(String.join(",", category.getValue())).append(']');
            }
            send(exchange, body.append('}').toString());
        });
        server.createContext("/getMainData.php", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String search = query == null ? "" : URLDecoder.decode(query.replaceFirst("^search=", ""), "UTF-8");
            search = search.toLowerCase(Locale.ROOT);
            List<String> found = new ArrayList<>();
            for (String[] app : apps) {
                if ((app[0] + "\n" + app[1]).toLowerCase(Locale.ROOT).contains(search)) found.add(json(app));
            }
            send(exchange, "[" + String.join(",", found) + "]");
        });
        server.start();
        return server;
    }

    static String json(String[] app) {
        List<String> categories = new ArrayList<>();
        for (String category : app[6].split(",")) categories.add(quote(category));
        return "{\"title\":" + quote(app[0]) + ",\"subtitle\":" + quote(app[1]) + ",\"link\":" + quote(app[2])
                + ",\"img\":" + quote(app[3]) + ",\"stars\":" + Double.parseDouble(app[4]) + ",\"price\":" + quote(app[5])
                + ",\"category\":[" + String.join(",", categories) + "]}";
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
