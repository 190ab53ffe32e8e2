// Stands in for the app's own servers, which can't be had: the content server the code calls "flap"
// and the ad server "flint". A small HTTP server on 127.0.0.1 that serves their calls from its own
// data folder and keeps users, state and social doings in memory.
package flipboard.localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The local content and ad server. The app reaches it through its settings server_baseurl and
 * adserver_baseurl (prefs flipboard_settings), both set to {@link #getBaseUrl()}.
 * <ul>
 * <li>GET /v1/static/NAME.json: config, services, dynamicStrings, hints, contentGuide,
 * popularSearches, apiClients, firstLaunchFeedDirect, externalLibraryFeeds; with
 * X-Flipboard-Server, ETag and Last-Modified, and 304 for If-None-Match / If-Modified-Since.</li>
 * <li>/v1/AREA/NAME/{uid}: the content server's calls ({@link FlapApi}, {@link FeedBuilder}).</li>
 * <li>/query, /impression, /click, /metric (also under /flint/): the ad server ({@link FlintApi}).</li>
 * <li>POST /usage: usage event batches; /images/FILE, /img/ID (uploads), /article/ID, /templates/FILE
 * (the feed item template), /s/CODE
 * (short links), /track/KIND/VALUE (ad tracking pixels).</li>
 * </ul>
 * While in maintenance every call but images answers 418 with X-Flipboard-Reason; while governed,
 * feed calls answer with a governor item.
 */
public final class LocalServer {
    final ContentData data;
    final Store store;
    final FeedBuilder feeds;
    final FlapApi flap;
    final FlintApi flint;
    private final HttpServer http;
    private final ExecutorService executor;
    private final String lastModified;
    private volatile boolean maintenance;
    private volatile String maintenanceReason = "service down for maintenance";
    /** While set, feed calls answer with a governor item carrying this alert. */
    volatile String governorMessage;
    volatile boolean topicCovers;
    /** Values served in config.json over the data folder's ({@link #setConfigValue}). */
    private final java.util.Map<String, JsonElement> configOverrides = new java.util.LinkedHashMap<>();

    /** A server on the given port (0 for any free one) with the data folder beside this code. */
    public LocalServer(int port) throws IOException {
        this(port, ContentData.findDataDir(), null);
    }

    /**
     * @param dataDir   the data folder
     * @param stateFile where users and their doings are kept between runs; null keeps them in
     *                  memory only
     */
    public LocalServer(int port, File dataDir, File stateFile) throws IOException {
        data = new ContentData(dataDir);
        store = Store.open(stateFile);
        feeds = new FeedBuilder(this);
        flap = new FlapApi(this);
        flint = new FlintApi(this);
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        lastModified = format.format(new Date(data.loadedAt * 1000));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "local-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    public LocalServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The address for the app's server_baseurl and adserver_baseurl, e.g. http://127.0.0.1:8080. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** While on, calls are answered with 418, as the real servers do during maintenance. */
    public void setMaintenance(boolean on, String reason) {
        maintenance = on;
        if (reason != null) {
            maintenanceReason = reason;
        }
    }

    /**
     * While set (null clears it), updateFeed answers with a governor item, the alert the real server
     * sends to hold back a client that loads too much, with this message.
     */
    public void setGovernor(String alertMessage) {
        governorMessage = alertMessage;
    }

    /**
     * While on, a topic's feed opens with a section cover item (the topic's title, description and
     * image), as the real server sends for a topic that has a cover.
     */
    public void setTopicCovers(boolean on) {
        topicCovers = on;
    }

    /**
     * Sets a value of the served config.json over the data folder's (null drops the override), as
     * the real server's config is changed for a feature; the app reads it at its next config load.
     */
    public void setConfigValue(String key, Object value) {
        synchronized (configOverrides) {
            if (value == null) {
                configOverrides.remove(key);
            } else {
                configOverrides.put(key, new com.google.gson.Gson().toJsonTree(value));
            }
        }
    }

    public int getUsageEventCount() {
        synchronized (store) {
            return store.usageEventCount;
        }
    }

    /** Recorded ad events, each "kind event adId user", oldest first. */
    public List<String> getAdEvents() {
        synchronized (store) {
            List<String> list = new ArrayList<>();
            for (Store.AdEvent e : store.adEvents) {
                list.add(e.kind + " " + e.event + " " + e.adId + " " + e.userId);
            }
            return list;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        Request req = null;
        try {
            req = new Request(exchange);
            String base = getBaseUrl();
            if (maintenance && !req.path.startsWith("/images/")) {
                reply = Reply.text(418, "down for maintenance\n", "text/plain; charset=utf-8").header("X-Flipboard-Reason", maintenanceReason);
            } else {
                synchronized (store) {
                    reply = route(req, base);
                    store.saveIfDirty();
                }
            }
        } catch (RuntimeException | IOException e) {
            JsonObject error = new JsonObject();
            error.addProperty("success", false);
            error.addProperty("errormessage", "server error: " + e);
            reply = new Reply(500, error.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }
        reply.send(exchange, req != null && req.method.equals("HEAD"));
    }

    private Reply route(Request req, String base) throws IOException {
        String path = req.path;
        if (path.startsWith("/v1/static/")) {
            return staticFile(req, base, path.substring("/v1/static/".length()));
        }
        if (path.startsWith("/v1/")) {
            return flap.handle(req, base);
        }
        String flintPath = path.startsWith("/flint/") ? path.substring("/flint".length()) : path;
        if (flintPath.equals("/query") || flintPath.equals("/impression") || flintPath.equals("/click") || flintPath.equals("/metric")) {
            return flint.handle(req, flintPath, base);
        }
        if (path.equals("/usage")) {
            return usage(req);
        }
        if (path.startsWith("/images/")) {
            return dataImage(path.substring("/images/".length()));
        }
        if (path.startsWith("/img/")) {
            return uploadedImage(path.substring("/img/".length()));
        }
        if (path.startsWith("/templates/")) {
            File template = new File(data.dir, path.substring(1));
            return path.contains("..") || !template.isFile() ? Reply.notFound(path)
                    : new Reply(200, Request.readAll(new java.io.FileInputStream(template)), "text/html; charset=utf-8");
        }
        if (path.startsWith("/article/")) {
            return article(path.substring("/article/".length()), base);
        }
        if (path.startsWith("/s/")) {
            String target = store.shortLinks.get(path.substring(3));
            return target == null ? Reply.notFound(path) : Reply.redirect(target);
        }
        if (path.startsWith("/track/")) {
            String[] parts = path.split("/");
            if (parts.length == 4) {
                req.params.put(parts[2] + "_value", java.util.Collections.singletonList(Request.decode(parts[3])));
                req.params.put("impression_event", java.util.Collections.singletonList("tracked"));
                return flint.handle(req, "/" + parts[2], base);
            }
        }
        if (path.equals("/")) {
            return Reply.text(200, "Local stand-in for the app's content server (flap) and ad server (flint).\n"
                    + "Static files: /v1/static/{" + String.join(",", ContentData.FILE_STATICS) + "," + String.join(",", ContentData.BUILT_STATICS) + "}\n"
                    + "Calls: /v1/AREA/NAME/{uid}; ads: /query /impression /click /metric; usage: POST /usage\n", "text/plain; charset=utf-8");
        }
        return Reply.notFound(path);
    }

    private Reply staticFile(Request req, String base, String name) throws IOException {
        byte[] body = ContentData.FILE_STATICS.contains(name) || ContentData.BUILT_STATICS.contains(name) ? data.staticFile(name, base) : null;
        if (body == null) {
            return Reply.notFound(name);
        }
        synchronized (configOverrides) {
            if (name.equals("config.json") && !configOverrides.isEmpty()) {
                JsonObject config = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                for (java.util.Map.Entry<String, JsonElement> e : configOverrides.entrySet()) {
                    config.add(e.getKey(), e.getValue());
                }
                body = config.toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        String etag = "\"" + Store.hex("SHA-1", body) + "\"";
        String match = req.header("If-None-Match");
        String since = req.header("If-Modified-Since");
        boolean notModified = match != null ? match.equals(etag) : since != null && since.equals(lastModified);
        Reply reply = notModified ? new Reply(304, null, null) : new Reply(200, body, "application/json; charset=utf-8");
        return reply.header("ETag", etag).header("Last-Modified", lastModified);
    }

    /** POST /usage: a JSON array of usage events (or one event) is counted and kept. */
    private Reply usage(Request req) {
        if (!req.method.equals("POST")) {
            JsonObject out = new JsonObject();
            out.addProperty("success", true);
            out.addProperty("events", store.usageEventCount);
            return Reply.json(out);
        }
        String text = new String(req.body, StandardCharsets.UTF_8);
        JsonElement parsed;
        try {
            parsed = new JsonParser().parse(text);
        } catch (RuntimeException e) {
            return Reply.text(400, "usage events must be JSON\n", "text/plain; charset=utf-8");
        }
        int count = parsed.isJsonArray() ? ((JsonArray) parsed).size() : parsed.isJsonObject() ? 1 : 0;
        if (count == 0) {
            return Reply.text(400, "no usage events\n", "text/plain; charset=utf-8");
        }
        store.usageEventCount += count;
        store.usageBatches.add(text.length() > 20000 ? text.substring(0, 20000) : text);
        if (store.usageBatches.size() > 50) {
            store.usageBatches.remove(0);
        }
        store.dirty = true;
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        out.addProperty("accepted", count);
        return Reply.json(out);
    }

    private Reply dataImage(String name) throws IOException {
        File file = new File(data.imageDir, name);
        if (name.contains("/") || name.contains("..") || !file.isFile()) {
            return Reply.notFound(name);
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg";
        return new Reply(200, Request.readAll(new java.io.FileInputStream(file)), type).header("Cache-Control", "max-age=86400");
    }

    private Reply uploadedImage(String id) {
        Store.Blob blob = store.images.get(id);
        if (blob == null) {
            return Reply.notFound(id);
        }
        return new Reply(200, Base64.getDecoder().decode(blob.base64), blob.type);
    }

    /** The page behind an item's sourceURL: its title, image and body text. */
    private Reply article(String id, String base) {
        JsonObject raw = data.items.get(id);
        JsonObject item = feeds.item(id, base);
        if (item == null) {
            return Reply.notFound(id);
        }
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>");
        page.append(FlapApi.escape(ContentData.str(item, "title"))).append("</title></head><body><article>");
        page.append("<h1>").append(FlapApi.escape(ContentData.str(item, "title"))).append("</h1>");
        if (item.has("authorDisplayName")) {
            page.append("<p class=\"byline\">").append(FlapApi.escape(ContentData.str(item, "authorDisplayName"))).append("</p>");
        }
        if (item.has("image") && item.get("image").isJsonObject()) {
            page.append("<img src=\"").append(FlapApi.escape(item.getAsJsonObject("image").get("largeURL").getAsString())).append("\" alt=\"\">");
        }
        String body = raw != null && raw.has("body") ? ContentData.str(raw, "body") : ContentData.str(item, "excerptText");
        if (body != null) {
            for (String paragraph : body.split("\n")) {
                page.append("<p>").append(FlapApi.escape(paragraph)).append("</p>");
            }
        }
        page.append("<footer>Served by the local stand-in for the app's content server.</footer></article></body></html>");
        return Reply.text(200, page.toString(), "text/html; charset=utf-8");
    }

    /**
     * Runs the server alone: {@code LocalServer [port [stateFile]]}, port 8080 by default (0 for
     * any), data from -Dlocalserver.data or stubs/flipboard/localserver/data.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File stateFile = args.length > 1 ? new File(args[1]) : null;
        LocalServer server = new LocalServer(port, ContentData.findDataDir(), stateFile).start();
        System.out.println("local content and ad server on " + server.getBaseUrl() + " (data " + server.data.dir + ")");
        Thread.currentThread().join();
    }
}
