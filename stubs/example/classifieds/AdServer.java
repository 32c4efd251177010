// Stand-in for the app's web server (http://classifieds.example/po-content/jualong/), which can't be had here.
// It keeps service (jasa), car (mobil) and motorcycle (motor) ads, loaded from a data file: one ad a line,
// tab-separated: the kind, the id, then name=value fields. It answers the three ad-detail GETs and the three
// edit POSTs of the edit screens, on a free loopback port, and points the JVM's http.proxyHost and
// http.proxyPort at itself, so that the app's URLs reach it as they are written.
package example.classifieds;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdServer {

    private static final String ROOT = "/po-content/jualong/";
    private static final Map<String, String> DETAILS = Map.of(
            "detailsjasapageadet.php", "jasa",
            "detailsmobilpreium.php", "mobil",
            "detailsmotorcyclepoqwe.php", "motor");
    private static final Map<String, String> EDITS = Map.of(
            "iklanjasa/asdveditiklanjasasd.php", "jasa",
            "mobil/asdveditmobilsd.php", "mobil",
            "motor/asdveditmotorsdui.php", "motor");

    private final Map<String, Map<String, String>> ads = new HashMap<>();
    private final HttpServer server;

    private AdServer(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] cells = line.split("\t");
            if (cells.length < 2) {
                continue;
            }
            Map<String, String> fields = new LinkedHashMap<>();
            for (int i = 2; i < cells.length; i++) {
                int eq = cells[i].indexOf('=');
                fields.put(cells[i].substring(0, eq), cells[i].substring(eq + 1));
            }
            ads.put(cells[0] + "\t" + cells[1], fields);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(ROOT, this::handle);
    }

    // Loads the ads from data, starts serving and points the JVM's http proxy settings here.
    public static AdServer start(Path data) throws IOException {
        AdServer adServer = new AdServer(data);
        adServer.server.start();
        System.setProperty("http.proxyHost", adServer.server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(adServer.server.getAddress().getPort()));
        return adServer;
    }

    public void stop() {
        server.stop(0);
    }

    // The stored ad of that kind and id, or null when there is none.
    public synchronized Map<String, String> ad(String kind, String id) {
        Map<String, String> ad = ads.get(kind + "\t" + id);
        return ad == null ? null : new LinkedHashMap<>(ad);
    }

    private synchronized String update(String kind, Map<String, String> form) {
        String id = form.remove("id_iklan");
        Map<String, String> ad = ads.get(kind + "\t" + id);
        if (ad == null) {
            return "No such ad: " + kind + " " + id;
        }
        ad.putAll(form);
        return "Updated " + kind + " ad " + id;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String page = exchange.getRequestURI().getPath().substring(ROOT.length());
        int status = HttpURLConnection.HTTP_OK;
        String reply;
        if (DETAILS.containsKey(page) && exchange.getRequestMethod().equals("GET")) {
            Map<String, String> ad = ad(DETAILS.get(page), form(exchange.getRequestURI().getRawQuery()).get("pid"));
            JSONArray found = new JSONArray();
            if (ad != null) {
                found.put(new JSONObject(ad));
            }
            reply = found.toString();
        } else if (EDITS.containsKey(page) && exchange.getRequestMethod().equals("POST")) {
            reply = update(EDITS.get(page), form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        } else {
            status = HttpURLConnection.HTTP_NOT_FOUND;
            reply = "Not found";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // Decodes an url-encoded form or query string.
    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}
