/*
 * Stand-in for the catalogue server at catalog.example, which can't be had here: an HTTP proxy on
 * 127.0.0.1 that answers the app's two requests from catalog.tsv beside this file, over plain HTTP
 * or, for https, through a CONNECT tunnel with TLS under the build's key (target/catalog.p12).
 *   GET /getApps.php[?longitude=..&latitude=..]  an object with one key per category, holding the
 *                                                 apps listed under it, in the order first met
 *   GET /getMainData.php?search=Q                 an array of the apps whose title or subtitle
 *                                                 contains Q, ignoring case
 * The app reaches it through the JVM's proxy settings (http(s).proxyHost=127.0.0.1, http(s).proxyPort).
 * Alone, after a build: java stubs/catalog/catalog/CatalogServer.java [port]
 */
package catalog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class CatalogServer {
    static final String DATA = "stubs/catalog/catalog/catalog.tsv";
    static final String KEYS = "target/catalog.p12";
    static final char[] PASSWORD = "catalogue".toCharArray();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        start(port);
        System.out.println("catalogue stand-in on 127.0.0.1:" + port);
    }

    /** Starts the stand-in on the port; closing the returned socket stops it. */
    public static ServerSocket start(int port) throws IOException, GeneralSecurityException {
        final List<String[]> apps = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(DATA), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) apps.add(line.split("\t"));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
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
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(KEYS))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        ServerSocket proxy = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try {
                while (true) {
                    Socket client = proxy.accept();
                    new Thread(() -> forward(client, tls, server.getAddress().getPort())).start();
                }
            } catch (IOException closed) {
                server.stop(0);
            }
        }).start();
        return proxy;
    }

    /** Passes one proxy connection on to the HTTP server, first taking TLS off a CONNECT tunnel. */
    static void forward(Socket client, SSLContext tls, int serverPort) {
        try (client; Socket server = new Socket("127.0.0.1", serverPort)) {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            String first = line(in);
            if (first.startsWith("CONNECT ")) {
                while (!line(in).isEmpty()) ;
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(client, null, client.getPort(), true);
                secure.setUseClientMode(false);
                in = secure.getInputStream();
                out = secure.getOutputStream();
            } else {
                server.getOutputStream().write((first + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            }
            final OutputStream back = out;
            new Thread(() -> {
                try {
                    server.getInputStream().transferTo(back);
                    client.close();
                } catch (IOException ignored) {
                }
            }).start();
            in.transferTo(server.getOutputStream());
        } catch (IOException ignored) {
        }
    }

    /** Reads one request line, without reading past it. */
    static String line(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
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
