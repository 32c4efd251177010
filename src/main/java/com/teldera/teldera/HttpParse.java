/*
 * Builds an application/x-www-form-urlencoded body from a string map, POSTs it over a blocking
 * HttpURLConnection and reads the whole reply as UTF-8. Every IOException is turned into the
 * returned string, so a failure comes back the same way as a reply body.
 */
package com.teldera.teldera;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

// Posts a form to the app's web server.
public class HttpParse {

    // Posts the map as an url-encoded form to url; returns the reply's body, or the error when there is none.
    public String postRequest(HashMap<String, String> data, String url) {
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> field : data.entrySet()) {
                // Adds the '&' between pairs but not before the first one; an empty map sends an
                // empty body. The pairs come in HashMap iteration order, not insertion order.
                if (form.length() > 0) {
                    form.append('&');
                }
                // Each key and value is escaped on its own, so "Rp 5+ juta & nego = ok" is sent as
                // Rp+5%2B+juta+%26+nego+%3D+ok and can't split into extra fields; a null key or
                // value throws NullPointerException, which the IOException catch does not catch.
                form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws an IOException for error statuses such as 404, so such replies
            // also end up in the catch below instead of having their body returned.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // The caller receives the exception's class name and message as if it were the
            // server's reply.
            return e.toString();
        }
    }
}
