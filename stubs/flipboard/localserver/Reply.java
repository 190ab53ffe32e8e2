// Stands in for the app's own servers (the content server "flap" and the ad server "flint"), which
// can't be had: one HTTP answer of the local server.
package flipboard.localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Status, headers and body. Every answer carries X-Flipboard-Server, which the app's static file
 * download insists on. Bodies above 1 KB are gzipped for clients that accept it.
 */
final class Reply {
    final int code;
    final byte[] body;
    final String contentType;
    final Map<String, String> headers = new LinkedHashMap<>();

    Reply(int code, byte[] body, String contentType) {
        this.code = code;
        this.body = body;
        this.contentType = contentType;
    }

    static Reply json(JsonElement element) {
        return new Reply(200, element.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    /** JSON values written one after another, as the feed and search streams are read. */
    static Reply stream(List<? extends JsonElement> values) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement value : values) {
            sb.append(value.toString()).append('\n');
        }
        return new Reply(200, sb.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    static Reply ok() {
        JsonObject object = new JsonObject();
        object.addProperty("success", true);
        return json(object);
    }

    /** {success:true, key:value}. */
    static Reply ok(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.addProperty("success", true);
        object.add(key, value);
        return json(object);
    }

    static Reply fail(String message) {
        return fail(0, message);
    }

    static Reply fail(int errorcode, String message) {
        JsonObject object = new JsonObject();
        object.addProperty("success", false);
        if (errorcode != 0) {
            object.addProperty("errorcode", errorcode);
        }
        object.addProperty("errormessage", message);
        object.addProperty("displaymessage", message);
        return json(object);
    }

    static Reply text(int code, String text, String contentType) {
        return new Reply(code, text.getBytes(StandardCharsets.UTF_8), contentType);
    }

    static Reply notFound(String what) {
        return text(404, "not found: " + what + "\n", "text/plain; charset=utf-8");
    }

    static Reply redirect(String location) {
        Reply reply = text(302, "<html><body><a href=\"" + location.replace("\"", "&quot;") + "\">continue</a></body></html>",
                "text/html; charset=utf-8");
        reply.headers.put("Location", location);
        return reply;
    }

    Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    void send(HttpExchange exchange, boolean head) throws IOException {
        exchange.getResponseHeaders().set("X-Flipboard-Server", "local stand-in");
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            exchange.getResponseHeaders().set(entry.getKey(), entry.getValue());
        }
        byte[] out = body == null ? new byte[0] : body;
        if (code == 304 || code == 204 || out.length == 0) {
            if (contentType != null && out.length > 0) {
                exchange.getResponseHeaders().set("Content-Type", contentType);
            }
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
            return;
        }
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (out.length > 1024 && accept != null && accept.toLowerCase().contains("gzip")) {
            ByteArrayOutputStream packed = new ByteArrayOutputStream(out.length / 2);
            GZIPOutputStream gzip = new GZIPOutputStream(packed);
            gzip.write(out);
            gzip.close();
            out = packed.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.sendResponseHeaders(code, head ? -1 : out.length);
        if (!head) {
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        }
        exchange.close();
    }
}
