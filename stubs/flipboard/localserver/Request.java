// Stands in for the app's own servers (the content server "flap" and the ad server "flint"), which
// can't be had: one HTTP request as the local server reads it.
package flipboard.localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;

/**
 * The method, path, headers and parameters of a request. Parameters come from the query string
 * and, for a form body, from the body too; a body sent with Content-Encoding deflate (zlib, or raw
 * deflate) or gzip is unpacked first. A body that is not a form stays available as bytes.
 */
final class Request {
    final String method;
    final String path;
    final HttpExchange exchange;
    final byte[] body;
    final Map<String, List<String>> params = new LinkedHashMap<>();
    /** The user id from the last path segment of a /v1/ call, "0" when none. */
    String uid = "0";
    /** The path without its user id segment, e.g. "/v1/social/like". */
    String call;

    Request(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod().toUpperCase();
        this.path = exchange.getRequestURI().getRawPath();
        addPairs(exchange.getRequestURI().getRawQuery());
        byte[] raw = readAll(exchange.getRequestBody());
        String encoding = header("Content-Encoding");
        if (encoding != null && raw.length > 0) {
            if (encoding.equalsIgnoreCase("deflate")) {
                raw = inflate(raw);
            } else if (encoding.equalsIgnoreCase("gzip")) {
                raw = readAll(new GZIPInputStream(new ByteArrayInputStream(raw)));
            }
        }
        body = raw;
        String type = header("Content-Type");
        if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded") && body.length > 0) {
            addPairs(new String(body, StandardCharsets.UTF_8));
        }
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    String param(String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** The value, or null when missing or blank. */
    String text(String name) {
        String value = param(name);
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    List<String> params(String name) {
        List<String> values = params.get(name);
        return values == null ? Collections.<String>emptyList() : values;
    }

    boolean flag(String name) {
        String value = param(name);
        return value != null && (value.equalsIgnoreCase("true") || value.equals("1"));
    }

    int number(String name, int fallback) {
        String value = param(name);
        if (value == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private void addPairs(String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            List<String> values = params.get(key);
            if (values == null) {
                values = new ArrayList<>(1);
                params.put(key, values);
            }
            values.add(value);
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** zlib data as the app's UrlUtil.deflate writes it; raw deflate is taken too. */
    static byte[] inflate(byte[] data) throws IOException {
        try {
            return inflate(data, false);
        } catch (IOException e) {
            return inflate(data, true);
        }
    }

    private static byte[] inflate(byte[] data, boolean raw) throws IOException {
        Inflater inflater = new Inflater(raw);
        try {
            inflater.setInput(data);
            ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
            byte[] buffer = new byte[8192];
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buffer, 0, n);
            }
            if (!inflater.finished()) {
                throw new IOException("truncated deflate body");
            }
            return out.toByteArray();
        } catch (java.util.zip.DataFormatException e) {
            throw new IOException(e);
        } finally {
            inflater.end();
        }
    }
}
