// Stands in for the app's own servers (the content server "flap" and the ad server "flint"), which
// can't be had: the ad server's /query, /impression, /click and /metric.
package flipboard.localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import static flipboard.localserver.ContentData.str;

/**
 * Ads come from ads.json. A query is answered with the ad the user has seen least among those
 * whose feeds match feed_id ("*" for any, or a prefix ending in "*") and that are under their
 * max_impressions_per_user, unless the request sets disable_frequency_capping. The ad's
 * min_pages_before_shown is its min_pages_between_ads less the request's pages_since_last_ad. When
 * no ad is left the answer has no ads. Impressions (also those a query reports), clicks and metrics
 * are recorded; an impression counts against the cap only with impression_event=impression.
 */
final class FlintApi {
    private final ContentData data;
    private final Store store;

    FlintApi(LocalServer server) {
        this.data = server.data;
        this.store = server.store;
    }

    Reply handle(Request req, String call, String base) {
        switch (call) {
            case "/query":
                return query(req, base);
            case "/impression":
                return record(req, "impression", req.param("impression_value"), req.param("impression_event"));
            case "/click":
                return record(req, "click", req.param("click_value"), null);
            case "/metric":
                return record(req, "metric", req.param("metric_value"), req.param("metric_duration"));
            default:
                return Reply.notFound(call);
        }
    }

    private Reply query(Request req, String base) {
        String user = req.param("user_id") == null ? "0" : req.param("user_id");
        if (req.param("impression_value") != null) {
            record(req, "impression", req.param("impression_value"), req.param("impression_event"));
        }
        String feed = req.param("feed_id");
        boolean uncapped = req.flag("disable_frequency_capping");
        int pagesSince = req.number("pages_since_last_ad", 0);
        Map<String, Integer> seen = impressions(user);
        JsonObject best = null;
        int bestSeen = Integer.MAX_VALUE;
        for (JsonObject ad : data.ads) {
            if (!matches(ad, feed)) {
                continue;
            }
            int count = seen.containsKey(str(ad, "id")) ? seen.get(str(ad, "id")) : 0;
            int cap = ad.has("max_impressions_per_user") ? ad.get("max_impressions_per_user").getAsInt() : Integer.MAX_VALUE;
            if (!uncapped && count >= cap) {
                continue;
            }
            if (count < bestSeen) {
                best = ad;
                bestSeen = count;
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        JsonArray ads = new JsonArray();
        if (best != null) {
            ads.add(answer(best, pagesSince, uncapped, base));
        } else {
            out.addProperty("errormessage", "no ad to show");
        }
        out.add("ads", ads);
        return Reply.json(out);
    }

    private static boolean matches(JsonObject ad, String feed) {
        if (!ad.has("feeds")) {
            return true;
        }
        for (JsonElement e : ad.getAsJsonArray("feeds")) {
            String pattern = e.getAsString();
            if (pattern.equals("*") || pattern.equals(feed)
                    || (feed != null && pattern.endsWith("*") && feed.startsWith(pattern.substring(0, pattern.length() - 1)))) {
                return true;
            }
        }
        return false;
    }

    /** The Ad JSON for one handing-out of an ad, with its own impression and click values. */
    private JsonObject answer(JsonObject ad, int pagesSince, boolean uncapped, String base) {
        String adId = str(ad, "id");
        String value = store.newId("imp") + "-" + adId;
        store.adValues.put(value, adId);
        JsonObject out = new JsonObject();
        out.addProperty("ad_type", str(ad, "ad_type"));
        out.addProperty("impression_value", value);
        out.addProperty("click_value", "click-" + value);
        int between = ad.has("min_pages_between_ads") ? ad.get("min_pages_between_ads").getAsInt() : 0;
        out.addProperty("min_pages_before_shown", uncapped ? 0 : Math.max(0, between - pagesSince));
        if (ad.has("min_items_before_shown")) {
            out.add("min_items_before_shown", ad.get("min_items_before_shown"));
        }
        JsonArray tracking = new JsonArray();
        tracking.add(ContentData.p(base + "/track/impression/" + value));
        out.add("impression_tracking_urls", tracking);
        JsonArray clickTracking = new JsonArray();
        clickTracking.add(ContentData.p(base + "/track/click/" + value));
        out.add("click_tracking_urls", clickTracking);
        if (ad.has("assets")) {
            JsonArray assets = new JsonArray();
            for (JsonElement e : ad.getAsJsonArray("assets")) {
                JsonObject spec = e.getAsJsonObject();
                String file = str(spec, "image");
                int[] size = ContentData.pngSize(new java.io.File(data.imageDir, file));
                JsonObject asset = new JsonObject();
                asset.addProperty("url", ContentData.imageUrl(file, base));
                asset.addProperty("width", size == null ? 0 : size[0]);
                asset.addProperty("height", size == null ? 0 : size[1]);
                asset.addProperty("safe_zone", spec.has("safe_zone") ? spec.get("safe_zone").getAsInt() : 0);
                JsonArray spots = new JsonArray();
                if (spec.has("click_url")) {
                    JsonObject spot = new JsonObject();
                    spot.addProperty("id", adId + "-spot");
                    spot.addProperty("x", 0);
                    spot.addProperty("y", 0);
                    spot.addProperty("width", size == null ? 0 : size[0]);
                    spot.addProperty("height", size == null ? 0 : size[1]);
                    spot.addProperty("click_url", str(spec, "click_url").replace("{base}", base));
                    spot.addProperty("click_value", "click-" + value);
                    spots.add(spot);
                }
                asset.add("hot_spots", spots);
                assets.add(asset);
            }
            out.add("assets", assets);
        }
        if (ad.has("item")) {
            JsonObject item = FeedBuilder.copy(ad.getAsJsonObject("item"));
            if (item.has("image") && item.get("image").isJsonPrimitive()) {
                String file = item.get("image").getAsString();
                item.add("image", data.image(file, base));
            }
            if (item.has("sourceURL")) {
                item.addProperty("sourceURL", str(item, "sourceURL").replace("{base}", base));
            }
            item.addProperty("id", adId + "-" + value);
            item.addProperty("sponsored", true);
            item.addProperty("clickValue", "click-" + value);
            item.addProperty("impressionValue", value);
            out.add("item", item);
        }
        return out;
    }

    private Map<String, Integer> impressions(String user) {
        Map<String, Integer> seen = store.adImpressions.get(user);
        if (seen == null) {
            seen = new HashMap<>();
            store.adImpressions.put(user, seen);
        }
        return seen;
    }

    private Reply record(Request req, String kind, String value, String detail) {
        if (value == null) {
            return Reply.fail("no " + kind + " value");
        }
        String user = req.param("user_id") == null ? "0" : req.param("user_id");
        String raw = value.startsWith("click-") ? value.substring(6) : value;
        Store.AdEvent event = new Store.AdEvent();
        event.kind = kind;
        event.userId = user;
        event.value = value;
        event.event = detail;
        event.adId = store.adValues.get(raw);
        event.time = System.currentTimeMillis();
        store.adEvents.add(event);
        if (kind.equals("impression") && "impression".equals(detail) && event.adId != null) {
            Map<String, Integer> seen = impressions(user);
            seen.put(event.adId, (seen.containsKey(event.adId) ? seen.get(event.adId) : 0) + 1);
        }
        store.dirty = true;
        return Reply.ok();
    }
}
