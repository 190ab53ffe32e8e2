// Stands in for the app's own servers (the content server "flap" and the ad server "flint"), which
// can't be had: the data the local server serves, read from its data folder.
package flipboard.localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data folder (stubs/flipboard/localserver/data): sections.json (topics, feeds, service
 * sections, content guide categories, first-launch sections), items.json (articles, each with its
 * feed and topics), service-accounts.json (accounts of the sign-in services), ads.json, the static
 * files the app watches (config.json, services.json, dynamicStrings.json, hints.json,
 * popularSearches.json, apiClients.json) and images/. Text may use {base} for the server's own
 * address; a top-level "_about" key is dropped before anything is served.
 */
final class ContentData {
    static final List<String> FILE_STATICS = Arrays.asList("config.json", "services.json", "dynamicStrings.json",
            "hints.json", "popularSearches.json", "apiClients.json");
    static final List<String> BUILT_STATICS = Arrays.asList("contentGuide.json", "firstLaunchFeedDirect.json",
            "externalLibraryFeeds.json");

    final File dir;
    final File imageDir;
    /** Sections by remote id, in file order. */
    final Map<String, JsonObject> sections = new LinkedHashMap<>();
    /** Items by id, in file order. */
    final Map<String, JsonObject> items = new LinkedHashMap<>();
    final List<JsonObject> categories = new ArrayList<>();
    final JsonObject firstLaunch;
    final List<JsonObject> serviceAccounts = new ArrayList<>();
    final List<JsonObject> ads = new ArrayList<>();
    /** Seconds since the epoch when the data was read; item ages count back from here. */
    final long loadedAt = System.currentTimeMillis() / 1000;

    ContentData(File dir) throws IOException {
        this.dir = dir;
        this.imageDir = new File(dir, "images");
        JsonObject sectionFile = read("sections.json");
        for (JsonElement e : sectionFile.getAsJsonArray("sections")) {
            JsonObject section = e.getAsJsonObject();
            sections.put(section.get("remoteid").getAsString(), section);
        }
        if (sectionFile.has("categories")) {
            for (JsonElement e : sectionFile.getAsJsonArray("categories")) {
                categories.add(e.getAsJsonObject());
            }
        }
        firstLaunch = sectionFile.has("firstLaunch") ? sectionFile.getAsJsonObject("firstLaunch") : new JsonObject();
        for (JsonElement e : read("items.json").getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            items.put(item.get("id").getAsString(), item);
        }
        for (JsonElement e : read("service-accounts.json").getAsJsonArray("accounts")) {
            serviceAccounts.add(e.getAsJsonObject());
        }
        for (JsonElement e : read("ads.json").getAsJsonArray("ads")) {
            ads.add(e.getAsJsonObject());
        }
    }

    /**
     * The data folder beside this code: the system property localserver.data, else
     * stubs/flipboard/localserver/data looked for from the working directory upwards.
     */
    static File findDataDir() {
        String property = System.getProperty("localserver.data");
        if (property != null) {
            return new File(property);
        }
        File start = new File(System.getProperty("user.dir")).getAbsoluteFile();
        for (File d = start; d != null; d = d.getParentFile()) {
            File candidate = new File(d, "stubs/flipboard/localserver/data");
            if (new File(candidate, "sections.json").isFile()) {
                return candidate;
            }
        }
        return new File(start, "stubs/flipboard/localserver/data");
    }

    JsonObject read(String name) throws IOException {
        JsonElement element = new JsonParser().parse(readText(new File(dir, name)));
        if (!element.isJsonObject()) {
            throw new IOException(name + " is not a JSON object");
        }
        JsonObject object = element.getAsJsonObject();
        object.remove("_about");
        return object;
    }

    static String readText(File file) throws IOException {
        return new String(Request.readAll(new FileInputStream(file)), StandardCharsets.UTF_8);
    }

    /** A static file as served: read from the data folder with {base} filled in, or built. */
    byte[] staticFile(String name, String base) throws IOException {
        JsonElement out;
        if (FILE_STATICS.contains(name)) {
            JsonElement element = new JsonParser().parse(readText(new File(dir, name)).replace("{base}", base));
            if (element.isJsonObject()) {
                element.getAsJsonObject().remove("_about");
            }
            out = element;
        } else if (name.equals("contentGuide.json")) {
            out = contentGuide(base);
        } else if (name.equals("firstLaunchFeedDirect.json")) {
            out = firstLaunchFeed(base);
        } else if (name.equals("externalLibraryFeeds.json")) {
            out = libraryFeeds(base);
        } else {
            return null;
        }
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }

    private JsonObject contentGuide(String base) {
        JsonArray folders = new JsonArray();
        for (JsonObject category : categories) {
            JsonObject folder = new JsonObject();
            String title = category.get("title").getAsString();
            folder.addProperty("title", title);
            folder.addProperty("categoryTitle", title);
            folder.addProperty("groupid", category.get("groupid").getAsString());
            folder.addProperty("remoteid", "contentguide/" + category.get("groupid").getAsString());
            JsonArray list = new JsonArray();
            for (JsonElement id : category.getAsJsonArray("sections")) {
                JsonObject section = sections.get(id.getAsString());
                if (section != null) {
                    list.add(configSection(section, base));
                }
            }
            folder.add("sections", list);
            folders.add(folder);
        }
        JsonObject edition = new JsonObject();
        edition.addProperty("displayName", "English");
        edition.addProperty("locale", "en_US");
        edition.addProperty("language", "en");
        edition.addProperty("currentEdition", true);
        JsonArray editions = new JsonArray();
        editions.add(edition);
        JsonObject guide = new JsonObject();
        guide.add("sections", folders);
        guide.add("editions", editions);
        return guide;
    }

    /** A section as the content guide and section lists show it (ConfigSection / SectionListItem keys). */
    JsonObject configSection(JsonObject section, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("title", str(section, "title"));
        o.addProperty("sectionTitle", str(section, "title"));
        o.addProperty("remoteid", str(section, "remoteid"));
        o.addProperty("feedType", str(section, "feedType"));
        o.addProperty("service", section.has("service") ? str(section, "service") : "flipboard");
        if (section.has("description")) {
            o.addProperty("description", str(section, "description"));
        }
        if (section.has("image")) {
            o.addProperty("imageURL", imageUrl(str(section, "image"), base));
        }
        return o;
    }

    private JsonObject firstLaunchFeed(String base) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : firstLaunch.entrySet()) {
            JsonArray list = new JsonArray();
            for (JsonElement id : entry.getValue().getAsJsonArray()) {
                JsonObject section = sections.get(id.getAsString());
                if (section != null) {
                    JsonObject info = new JsonObject();
                    info.addProperty("remoteid", str(section, "remoteid"));
                    info.addProperty("title", str(section, "title"));
                    if (section.has("image")) {
                        info.addProperty("imageURL", imageUrl(str(section, "image"), base));
                    }
                    list.add(info);
                }
            }
            out.add(entry.getKey(), list);
        }
        return out;
    }

    private JsonObject libraryFeeds(String base) {
        JsonArray feeds = new JsonArray();
        for (JsonObject section : sections.values()) {
            if ("source".equals(str(section, "feedType"))) {
                feeds.add(configSection(section, base));
            }
        }
        JsonObject out = new JsonObject();
        out.add("feeds", feeds);
        return out;
    }

    /** The sections of a feed type ("topic", "source", "service"), in file order. */
    List<JsonObject> sectionsOfType(String feedType) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject section : sections.values()) {
            if (feedType.equals(str(section, "feedType"))) {
                list.add(section);
            }
        }
        return list;
    }

    /** Ids of the items of a data section: its feed's items, or the items tagged with its topic. */
    List<String> itemIdsOf(String remoteid) {
        List<String> ids = new ArrayList<>();
        for (JsonObject item : items.values()) {
            boolean in = remoteid.equals(str(item, "source"));
            if (!in && item.has("topics")) {
                for (JsonElement topic : item.getAsJsonArray("topics")) {
                    in |= remoteid.equals(topic.getAsString());
                }
            }
            if (in) {
                ids.add(str(item, "id"));
            }
        }
        // newest first
        ids.sort((a, b) -> Double.compare(items.get(a).get("ageHours").getAsDouble(), items.get(b).get("ageHours").getAsDouble()));
        return ids;
    }

    /** The full FeedItem JSON of a data item, with this server's URLs. */
    JsonObject itemJson(String id, String base) {
        JsonObject data = items.get(id);
        if (data == null) {
            return null;
        }
        JsonObject source = sections.get(str(data, "source"));
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("type", data.has("type") ? str(data, "type") : "post");
        String service = source != null && source.has("service") ? str(source, "service") : "flipboard";
        o.addProperty("service", service);
        o.addProperty("socialId", id);
        o.addProperty("title", str(data, "title"));
        if (data.has("excerpt")) {
            o.addProperty("excerptText", str(data, "excerpt"));
        }
        if (data.has("text")) {
            o.addProperty("text", str(data, "text"));
        }
        o.addProperty("authorDisplayName", str(data, "author"));
        o.addProperty("authorUsername", slug(str(data, "author")));
        o.addProperty("dateCreated", loadedAt - (long) (data.get("ageHours").getAsDouble() * 3600));
        o.addProperty("sourceURL", base + "/article/" + id);
        if (source != null) {
            String domain = source.has("domain") ? str(source, "domain") : "127.0.0.1";
            o.addProperty("sourceDomain", domain);
            o.addProperty("hostDisplayName", str(source, "title"));
            o.addProperty("feedTitle", str(source, "title"));
        }
        if (data.has("image")) {
            JsonObject image = image(str(data, "image"), base);
            o.add("image", image);
            o.addProperty("imageURL", image.get("largeURL").getAsString());
        }
        o.addProperty("canRead", true);
        o.addProperty("canLike", true);
        o.addProperty("canShare", true);
        o.addProperty("canReply", true);
        JsonArray links = new JsonArray();
        if (source != null) {
            links.add(sectionLink(source, base));
        }
        if (data.has("topics")) {
            for (JsonElement topic : data.getAsJsonArray("topics")) {
                JsonObject section = sections.get(topic.getAsString());
                if (section != null) {
                    links.add(sectionLink(section, base));
                }
            }
        }
        o.add("sectionLinks", links);
        if (data.has("fields")) {
            for (Map.Entry<String, JsonElement> field : data.getAsJsonObject("fields").entrySet()) {
                o.add(field.getKey(), new JsonParser().parse(field.getValue().toString().replace("{base}", base)));
            }
        }
        return o;
    }

    /** A FeedSectionLink to a data section. */
    JsonObject sectionLink(JsonObject section, String base) {
        JsonObject link = new JsonObject();
        String feedType = str(section, "feedType");
        link.addProperty("type", feedType);
        link.addProperty("linkType", feedType);
        link.addProperty("remoteid", str(section, "remoteid"));
        link.addProperty("title", str(section, "title"));
        link.addProperty("feedType", feedType);
        link.addProperty("service", section.has("service") ? str(section, "service") : "flipboard");
        if (section.has("description")) {
            link.addProperty("description", str(section, "description"));
        }
        if (section.has("image")) {
            link.add("image", image(str(section, "image"), base));
            link.addProperty("imageURL", imageUrl(str(section, "image"), base));
        }
        return link;
    }

    /** An Image with this server's URL for a file of images/ and the file's own size. */
    JsonObject image(String file, String base) {
        JsonObject image = imageOf(imageUrl(file, base), pngSize(new File(imageDir, file)));
        image.add("dominantColors", dominantColors(new File(imageDir, file)));
        return image;
    }

    /** The image's average colour (as an ARGB int) as its one dominant colour; none if unreadable. */
    static JsonArray dominantColors(File file) {
        JsonArray colors = new JsonArray();
        try {
            java.awt.image.BufferedImage picture = javax.imageio.ImageIO.read(file);
            if (picture != null) {
                long r = 0, g = 0, b = 0, n = (long) picture.getWidth() * picture.getHeight();
                for (int y = 0; y < picture.getHeight(); y++) {
                    for (int x = 0; x < picture.getWidth(); x++) {
                        int rgb = picture.getRGB(x, y);
                        r += (rgb >> 16) & 0xff;
                        g += (rgb >> 8) & 0xff;
                        b += rgb & 0xff;
                    }
                }
                colors.add(new JsonPrimitive(0xff000000 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n)));
            }
        } catch (IOException e) {
            // no colour for an image that can't be read
        }
        return colors;
    }

    static JsonObject imageOf(String url, int[] size) {
        JsonObject image = new JsonObject();
        image.addProperty("smallURL", url);
        image.addProperty("mediumURL", url);
        image.addProperty("largeURL", url);
        image.addProperty("xlargeURL", url);
        if (size != null) {
            image.addProperty("original_width", size[0]);
            image.addProperty("original_height", size[1]);
        }
        return image;
    }

    static String imageUrl(String file, String base) {
        return base + "/images/" + file;
    }

    /** Width and height from a PNG's header (or a JPEG's frame header), null when neither. */
    static int[] pngSize(File file) {
        try {
            return imageSize(Request.readAll(new FileInputStream(file)));
        } catch (IOException e) {
            return null;
        }
    }

    static int[] imageSize(byte[] b) {
        if (b.length > 24 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return new int[]{int32(b, 16), int32(b, 20)};
        }
        if (b.length > 4 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            int i = 2;
            while (i + 9 < b.length && (b[i] & 0xff) == 0xff) {
                int marker = b[i + 1] & 0xff;
                int length = ((b[i + 2] & 0xff) << 8) | (b[i + 3] & 0xff);
                if (marker >= 0xc0 && marker <= 0xc3) {
                    return new int[]{((b[i + 7] & 0xff) << 8) | (b[i + 8] & 0xff), ((b[i + 5] & 0xff) << 8) | (b[i + 6] & 0xff)};
                }
                i += 2 + length;
            }
        }
        return null;
    }

    private static int int32(byte[] b, int at) {
        return ((b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
    }

    /** A data item whose article URL is the given one. */
    String itemIdForUrl(String url, String base) {
        if (url == null) {
            return null;
        }
        String prefix = "/article/";
        int at = url.indexOf(prefix);
        if (at >= 0) {
            String id = url.substring(at + prefix.length());
            int end = id.indexOf('?');
            id = end >= 0 ? id.substring(0, end) : id;
            if (items.containsKey(id)) {
                return id;
            }
        }
        return null;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String slug(String name) {
        return name == null ? null : name.toLowerCase().replaceAll("[^a-z0-9]+", "");
    }

    static JsonPrimitive p(String s) {
        return new JsonPrimitive(s);
    }
}
