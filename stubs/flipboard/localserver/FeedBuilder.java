// Stands in for the app's own servers (the content server "flap" and the ad server "flint"), which
// can't be had: the feeds (updateFeed), section lookups and search of the local server.
package flipboard.localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import flipboard.localserver.Store.Account;

import static flipboard.localserver.ContentData.str;

/**
 * Builds sections from the data and the store. Section ids: the data's topics, feeds and service
 * sections; auth/flipboard/coverstories (the top items of the user's sections);
 * auth/flipboard/curator%2Fnotifications; flipboard/curator/magazine/ID (a magazine, also with
 * "auth/"), auth/flipboard/curator/magazine/sharedwithyou (magazines one contributes to);
 * flipboard/user/UID (a profile: its flips and posts); flipboard/curator/likes/UID;
 * resolve/flipboard/url/URL (the item of a URL).
 */
final class FeedBuilder {
    static final String COVER_STORIES = "auth/flipboard/coverstories";
    static final String NOTIFICATIONS = "flipboard/curator/notifications";
    static final String SHARED_WITH_YOU = "flipboard/curator/magazine/sharedwithyou";
    static final String MAGAZINE_PREFIX = "flipboard/curator/magazine/";
    static final String PROFILE_PREFIX = "flipboard/user/";
    static final String LIKES_PREFIX = "flipboard/curator/likes/";
    static final String RESOLVE_PREFIX = "resolve/flipboard/url/";

    private final LocalServer server;
    private final ContentData data;
    private final Store store;

    FeedBuilder(LocalServer server) {
        this.server = server;
        this.data = server.data;
        this.store = server.store;
    }

    /** A section as built for one viewer. */
    static final class Built {
        JsonObject meta = new JsonObject();
        List<JsonObject> items = new ArrayList<>();
        String noItemsText;
        String action;
        String actionService;
        JsonObject invite;
        /** The sidebar item sent ahead of the items (a topic's followers and related sections). */
        JsonObject sidebar;
    }

    /** An id without "auth/" and with one level of %-encoding undone, for matching. */
    static String normalize(String id) {
        String n = id.startsWith("auth/") ? id.substring(5) : id;
        if (n.startsWith(RESOLVE_PREFIX)) {
            return n;
        }
        return n.contains("%") ? Request.decode(n) : n;
    }

    /**
     * POST /v1/users/updateFeed/{uid}: for each requested section a meta item, on its first page its
     * sidebar if it has one, its items (those the client holds unchanged as id-only abbreviations)
     * and an EOS item, after a userMetadata item.
     * A user id of 0 gets a new anonymous account, whose id the userMetadata item hands over.
     */
    Reply updateFeed(Request req, String base) {
        long start = System.currentTimeMillis();
        List<JsonObject> out = new ArrayList<>();
        String governor = server.governorMessage;
        if (governor != null) {
            JsonObject item = new JsonObject();
            item.addProperty("type", "governor");
            item.addProperty("action", "alert");
            item.addProperty("alertMessage", governor);
            out.add(item);
            return Reply.stream(out);
        }
        // a uid this server never saw gets an anonymous account but no userMetadata, which
        // would take the app's accounts away
        boolean known = store.accounts.containsKey(req.uid);
        Account viewer = store.account(req.uid);
        if (viewer == null) {
            viewer = store.newAccount();
        }
        if (known || !req.uid.equals(viewer.uid)) {
            JsonObject meta = new JsonObject();
            meta.addProperty("type", "userMetadata");
            meta.add("user", server.flap.userMetadata(viewer, base));
            out.add(meta);
        }
        String sectionParam = req.param("sections");
        List<String> ids = new ArrayList<>();
        if (sectionParam != null) {
            for (String id : sectionParam.split(",")) {
                if (!id.trim().isEmpty() && !ids.contains(id.trim())) {
                    ids.add(id.trim());
                }
            }
        }
        int limit = Math.max(1, req.number("limit", 10));
        String pageKey = req.text("pageKey");
        Set<String> cached = new HashSet<>(req.params("item"));
        for (int s = 0; s < ids.size(); s++) {
            String id = ids.get(s);
            // the app sends one page key per batch, belonging to its last section
            int offset = pageKey != null && s == ids.size() - 1 ? parseOffset(pageKey) : 0;
            Built built = build(id, viewer, base, req);
            JsonObject meta = new JsonObject();
            meta.addProperty("type", "metadata");
            meta.addProperty("sectionID", id);
            meta.add("section", built.meta);
            if (built.meta.has("service")) {
                meta.add("service", built.meta.get("service"));
            }
            if (built.invite != null) {
                meta.add("invite", built.invite);
            }
            out.add(meta);
            if (built.sidebar != null && offset == 0) {
                built.sidebar.addProperty("sectionID", id);
                out.add(built.sidebar);
                JsonObject endOfSidebar = new JsonObject();
                endOfSidebar.addProperty("type", "sidebar");
                endOfSidebar.addProperty("sidebarType", "EOS");
                endOfSidebar.addProperty("sectionID", id);
                out.add(endOfSidebar);
            }
            int end = Math.min(built.items.size(), offset + limit);
            for (int i = offset; i < end; i++) {
                JsonObject item = built.items.get(i);
                int hash = item.toString().hashCode();
                String itemId = str(item, "id");
                JsonObject sent;
                if (offset == 0 && cached.contains(itemId + (hash & 0xffffffffL))) {
                    sent = new JsonObject();
                    sent.addProperty("id", itemId);
                } else {
                    sent = item;
                    sent.addProperty("hashCode", hash);
                    if (end < built.items.size()) {
                        sent.addProperty("pageKey", String.valueOf(end));
                    }
                }
                sent.addProperty("sectionID", id);
                out.add(sent);
            }
            JsonObject eos = new JsonObject();
            eos.addProperty("type", "metadata");
            eos.addProperty("sectionID", id);
            eos.addProperty("EOS", true);
            eos.addProperty("time", System.currentTimeMillis() - start);
            if (end >= built.items.size()) {
                eos.addProperty("neverLoadMore", true);
            }
            if (built.items.isEmpty() && built.noItemsText != null) {
                eos.addProperty("noItemsText", built.noItemsText);
            }
            if (built.action != null) {
                eos.addProperty("action", built.action);
                eos.addProperty("service", built.actionService);
            }
            out.add(eos);
        }
        return Reply.stream(out);
    }

    private static int parseOffset(String pageKey) {
        try {
            return Math.max(0, Integer.parseInt(pageKey));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The section for an id, as the viewer sees it; never null. */
    Built build(String id, Account viewer, String base, Request req) {
        String n = normalize(id);
        Built b = new Built();
        JsonObject meta = b.meta;
        meta.addProperty("remoteid", id);
        meta.addProperty("service", "flipboard");
        if (n.equals(normalize(COVER_STORIES))) {
            meta.addProperty("title", "Cover Stories");
            meta.addProperty("feedType", "coverstories");
            b.items.addAll(coverStories(viewer, base, req));
            b.noItemsText = "Follow a few topics to see their top stories here.";
        } else if (n.equals(NOTIFICATIONS)) {
            meta.addProperty("title", "Notifications");
            meta.addProperty("feedType", "notifications");
            meta.addProperty("_private", true);
            for (Store.Notification note : viewer.notifications) {
                b.items.add(notificationItem(note, base));
            }
            b.noItemsText = "No notifications yet.";
        } else if (n.equals(SHARED_WITH_YOU)) {
            meta.addProperty("title", "Shared with you");
            meta.addProperty("feedType", "magazines");
            for (Store.Magazine magazine : store.magazines.values()) {
                if (magazine.contributors.contains(viewer.uid)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", "section-" + magazine.id);
                    item.addProperty("type", "section");
                    JsonObject link = magazineLink(magazine, base);
                    for (Map.Entry<String, JsonElement> e : link.entrySet()) {
                        if (!e.getKey().equals("type")) {
                            item.add(e.getKey(), e.getValue());
                        }
                    }
                    JsonArray links = new JsonArray();
                    links.add(link);
                    item.add("sectionLinks", links);
                    b.items.add(item);
                }
            }
            b.noItemsText = "Magazines you are invited to contribute to show here.";
        } else if (n.startsWith(MAGAZINE_PREFIX)) {
            Store.Magazine magazine = store.magazines.get(n.substring(MAGAZINE_PREFIX.length()));
            if (magazine == null || !Store.canSee(magazine, viewer)) {
                meta.addProperty("title", "Magazine");
                b.noItemsText = magazine == null ? "This magazine no longer exists." : "This magazine is private.";
            } else {
                fillMagazineMeta(meta, magazine, base);
                // a magazine opens on its section cover: its title, owner and image (the chosen
                // cover's, else a flip's, once it has one)
                JsonObject cover = new JsonObject();
                cover.addProperty("id", "cover-" + magazine.id);
                cover.addProperty("type", "sectionCover");
                for (String key : new String[]{"title", "description", "userid", "authorDisplayName", "image"}) {
                    if (meta.has(key)) {
                        cover.add(key, meta.get(key));
                    }
                }
                cover.add("section", meta);
                b.items.add(cover);
                for (String itemId : magazine.items) {
                    addItem(b.items, itemId, viewer, base);
                }
                b.noItemsText = "Nothing has been flipped into this magazine yet.";
                String token = req == null ? null : req.text("inviteToken");
                if (token != null && magazine.inviteTokens.contains(token) && !Store.canEdit(magazine, viewer)) {
                    b.invite = new JsonObject();
                    b.invite.addProperty("title", magazine.title);
                    b.invite.addProperty("magazineTarget", magazine.id);
                    b.invite.addProperty("inviteToken", token);
                }
            }
        } else if (n.startsWith(PROFILE_PREFIX)) {
            Account owner = store.accounts.get(n.substring(PROFILE_PREFIX.length()));
            if (owner == null || owner.anonymous) {
                meta.addProperty("title", "Profile");
                b.noItemsText = "No such user.";
            } else {
                fillProfileMeta(meta, owner, base);
                if (!owner.privateProfile || owner == viewer) {
                    List<String> posts = new ArrayList<>();
                    for (Map.Entry<String, String> e : store.createdItems.entrySet()) {
                        JsonObject item = new JsonParser().parse(e.getValue()).getAsJsonObject();
                        Store.Magazine in = store.magazine(str(item, "magazineTarget"));
                        if (owner.uid.equals(str(item, "userid")) && (in == null || Store.canSee(in, viewer))) {
                            posts.add(e.getKey());
                        }
                    }
                    Collections.reverse(posts);
                    for (String itemId : posts) {
                        addItem(b.items, itemId, viewer, base);
                    }
                }
                b.noItemsText = owner.privateProfile && owner != viewer ? "This profile is private." : "Nothing flipped yet.";
            }
        } else if (n.startsWith(LIKES_PREFIX)) {
            Account owner = store.accounts.get(n.substring(LIKES_PREFIX.length()));
            meta.addProperty("title", "Likes");
            meta.addProperty("feedType", "likes");
            if (owner != null && (!owner.privateProfile || owner == viewer)) {
                List<String> liked = new ArrayList<>(owner.likes);
                Collections.reverse(liked);
                for (String oid : liked) {
                    addItem(b.items, oid, viewer, base);
                }
            }
            b.noItemsText = "No likes yet.";
        } else if (n.startsWith(RESOLVE_PREFIX)) {
            String url = Request.decode(n.substring(RESOLVE_PREFIX.length()));
            String itemId = itemIdForUrl(url);
            meta.addProperty("title", url);
            if (itemId != null) {
                addItem(b.items, itemId, viewer, base);
                if (!b.items.isEmpty()) {
                    meta.addProperty("title", str(b.items.get(0), "title"));
                }
            }
            b.noItemsText = "Nothing found for this link.";
        } else if (data.sections.containsKey(n)) {
            JsonObject section = data.sections.get(n);
            meta.addProperty("title", str(section, "title"));
            meta.addProperty("feedType", str(section, "feedType"));
            if (section.has("description")) {
                meta.addProperty("description", str(section, "description"));
            }
            if (section.has("image")) {
                meta.add("image", data.image(str(section, "image"), base));
            }
            String service = section.has("service") ? str(section, "service") : null;
            if (service != null) {
                meta.addProperty("service", service);
                meta.addProperty("_private", true);
                if (!viewer.services.containsKey(service)) {
                    b.action = "relogin";
                    b.actionService = service;
                    return b;
                }
            }
            if ("topic".equals(str(section, "feedType")) && server.topicCovers) {
                JsonObject cover = new JsonObject();
                cover.addProperty("id", "cover-" + n);
                cover.addProperty("type", "sectionCover");
                for (String key : new String[]{"title", "description", "image"}) {
                    if (meta.has(key)) {
                        cover.add(key, meta.get(key));
                    }
                }
                cover.add("section", meta);
                b.items.add(cover);
            }
            for (String itemId : data.itemIdsOf(n)) {
                addItem(b.items, itemId, viewer, base);
            }
            if ("topic".equals(str(section, "feedType"))) {
                b.sidebar = topicSidebar(n);
            }
            b.noItemsText = "Nothing here yet.";
        } else {
            String last = n.substring(n.lastIndexOf('/') + 1);
            meta.addProperty("title", last.isEmpty() ? n : last);
            b.noItemsText = "This section is not available.";
        }
        return b;
    }

    /**
     * A topic's sidebar: a "topic" group with the number of accounts that follow it, and a group
     * of the other sections of its content guide categories, offered as its subsections.
     */
    private JsonObject topicSidebar(String topicId) {
        int followers = 0;
        for (Account a : store.accounts.values()) {
            if (tocSectionIds(a).contains(topicId)) {
                followers++;
            }
        }
        JsonObject metric = new JsonObject();
        metric.addProperty("type", "follower");
        metric.addProperty("displayName", "Followers");
        metric.addProperty("value", String.format(java.util.Locale.US, "%,d", followers));
        metric.addProperty("raw", followers);
        JsonArray metrics = new JsonArray();
        metrics.add(metric);
        JsonObject topicHint = new JsonObject();
        topicHint.addProperty("type", "header");
        JsonArray topicHints = new JsonArray();
        topicHints.add(topicHint);
        JsonObject topic = new JsonObject();
        topic.addProperty("groupId", "topic");
        topic.add("metrics", metrics);
        topic.add("renderHints", topicHints);
        JsonArray related = new JsonArray();
        for (JsonObject category : data.categories) {
            List<String> ids = new ArrayList<>();
            for (JsonElement e : category.getAsJsonArray("sections")) {
                ids.add(e.getAsString());
            }
            if (!ids.contains(topicId)) {
                continue;
            }
            for (String other : ids) {
                JsonObject section = data.sections.get(other);
                if (!other.equals(topicId) && section != null) {
                    JsonObject item = new JsonObject();
                    item.addProperty("type", "section");
                    item.addProperty("remoteid", other);
                    item.addProperty("title", str(section, "title"));
                    item.addProperty("feedType", str(section, "feedType"));
                    item.addProperty("service", "flipboard");
                    related.add(item);
                }
            }
        }
        JsonArray groups = new JsonArray();
        groups.add(topic);
        if (related.size() > 0) {
            JsonObject hint = new JsonObject();
            hint.addProperty("type", "sidebar");
            JsonArray hints = new JsonArray();
            hints.add(hint);
            JsonObject group = new JsonObject();
            group.addProperty("groupId", "related");
            group.addProperty("title", "Related");
            group.add("renderHints", hints);
            group.add("items", related);
            groups.add(group);
        }
        JsonObject sidebar = new JsonObject();
        sidebar.addProperty("type", "sidebar");
        sidebar.addProperty("sidebarType", "sidebar");
        sidebar.add("groups", groups);
        return sidebar;
    }

    /**
     * Round robin over the top items of the sections the app names in coverSections, else of the
     * sections in the user's state, else of the first-launch sections; 30 at most.
     */
    private List<JsonObject> coverStories(Account viewer, String base, Request req) {
        List<String> sources = new ArrayList<>();
        String cover = req == null ? null : req.text("coverSections");
        if (cover != null) {
            Collections.addAll(sources, cover.split(","));
        } else {
            sources.addAll(tocSectionIds(viewer));
        }
        if (sources.isEmpty() && data.firstLaunch.has("en")) {
            for (JsonElement e : data.firstLaunch.getAsJsonArray("en")) {
                sources.add(e.getAsString());
            }
        }
        List<List<JsonObject>> lists = new ArrayList<>();
        for (String source : sources) {
            String n = normalize(source.trim());
            if (n.isEmpty() || n.equals(normalize(COVER_STORIES)) || n.equals(NOTIFICATIONS)) {
                continue;
            }
            lists.add(build(source.trim(), viewer, base, null).items);
        }
        List<JsonObject> out = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (int round = 0; out.size() < 30; round++) {
            boolean any = false;
            for (List<JsonObject> list : lists) {
                if (round < list.size()) {
                    any = true;
                    JsonObject item = list.get(round);
                    if (!"section".equals(str(item, "type")) && seen.add(str(item, "id")) && out.size() < 30) {
                        out.add(item);
                    }
                }
            }
            if (!any) {
                break;
            }
        }
        return out;
    }

    /** The remote ids of the TOC sections in the account's user state. */
    List<String> tocSectionIds(Account account) {
        List<String> ids = new ArrayList<>();
        JsonObject state = stateData(account);
        if (state != null && state.has("tocSections") && state.get("tocSections").isJsonArray()) {
            for (JsonElement e : state.getAsJsonArray("tocSections")) {
                if (e.isJsonObject() && e.getAsJsonObject().has("remoteid")) {
                    ids.add(e.getAsJsonObject().get("remoteid").getAsString());
                }
            }
        }
        return ids;
    }

    static JsonObject stateData(Account account) {
        if (account == null || account.stateData == null) {
            return null;
        }
        JsonElement e = new JsonParser().parse(account.stateData);
        return e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** Adds the item as the viewer sees it, unless the viewer hid it one way or another. */
    private void addItem(List<JsonObject> list, String id, Account viewer, String base) {
        JsonObject item = item(id, base);
        if (item != null && !hidden(item, viewer)) {
            decorate(item, viewer);
            list.add(item);
        }
    }

    /** The full JSON of a data item or an item users made; null when unknown. */
    JsonObject item(String id, String base) {
        JsonObject item = data.itemJson(id, base);
        if (item == null && store.createdItems.containsKey(id)) {
            item = new JsonParser().parse(store.createdItems.get(id).replace("{base}", base)).getAsJsonObject();
        }
        return item;
    }

    static String socialId(JsonObject item) {
        String id = str(item, "flipboardSocialId");
        if (id == null) {
            id = str(item, "socialId");
        }
        return id != null ? id : str(item, "id");
    }

    private void decorate(JsonObject item, Account viewer) {
        String oid = socialId(item);
        item.addProperty("isLiked", viewer.likes.contains(oid));
        item.addProperty("isRead", viewer.read.contains(str(item, "id")));
    }

    /** Flagged, disliked, from a blocked user, or by an author muted in the user state. */
    boolean hidden(JsonObject item, Account viewer) {
        String id = str(item, "id");
        if (viewer.flagged.contains(id) || viewer.flagged.contains(socialId(item))) {
            return true;
        }
        String[] keys = {id, str(item, "sourceURL"), str(item, "sourceDomain"), str(item, "authorUsername"), str(item, "userid")};
        for (String preference : viewer.negative) {
            String entity = preference.substring(preference.indexOf(':') + 1);
            for (String key : keys) {
                if (key != null && key.equals(entity)) {
                    return true;
                }
            }
        }
        if (str(item, "userid") != null && viewer.blocked.contains("flipboard:" + str(item, "userid"))) {
            return true;
        }
        JsonObject state = stateData(viewer);
        if (state != null && state.has("mutedAuthors") && state.get("mutedAuthors").isJsonArray()) {
            for (JsonElement e : state.getAsJsonArray("mutedAuthors")) {
                if (!e.isJsonObject()) {
                    continue;
                }
                JsonObject muted = e.getAsJsonObject();
                String username = str(muted, "authorUsername");
                String authorId = str(muted, "authorID");
                if ((username != null && username.equals(str(item, "authorUsername")))
                        || (authorId != null && authorId.equals(str(item, "userid")))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A data item or made item whose source URL is this one. */
    String itemIdForUrl(String url) {
        String id = data.itemIdForUrl(url, null);
        if (id != null) {
            return id;
        }
        for (Map.Entry<String, String> e : store.createdItems.entrySet()) {
            JsonObject item = new JsonParser().parse(e.getValue()).getAsJsonObject();
            String source = str(item, "sourceURL");
            if (source != null && source.replace("{base}", "").equals(url.replaceFirst("^https?://[^/]+", ""))) {
                return e.getKey();
            }
        }
        return null;
    }

    JsonObject notificationItem(Store.Notification note, String base) {
        Account actor = store.accounts.get(note.actorUid);
        JsonObject item = new JsonObject();
        item.addProperty("id", note.id);
        item.addProperty("type", "notification");
        item.addProperty("notificationType", note.type);
        item.addProperty("service", "flipboard");
        item.addProperty("title", note.text);
        item.addProperty("text", note.text);
        item.addProperty("dateCreated", note.time);
        item.addProperty("canRead", true);
        item.addProperty("isRead", note.read);
        item.addProperty("userid", note.actorUid);
        item.addProperty("authorDisplayName", Store.displayName(actor));
        if (actor != null) {
            item.addProperty("authorUsername", actor.username);
            if (actor.image != null) {
                item.add("authorImage", ContentData.imageOf(actor.image, null));
            }
        }
        JsonArray links = new JsonArray();
        Store.Magazine magazine = note.magazineId == null ? null : store.magazines.get(note.magazineId);
        if (magazine != null && !note.type.equals("follow")) {
            links.add(magazineLink(magazine, base));
        } else if (actor != null) {
            links.add(profileLink(actor, base));
        }
        item.add("sectionLinks", links);
        if (note.itemId != null && !note.type.equals("follow")) {
            JsonObject referred = item(note.itemId, base);
            if (referred != null) {
                JsonArray referredBy = new JsonArray();
                referredBy.add(referred);
                item.add("referredByItems", referredBy);
            }
        }
        return item;
    }

    JsonObject profileLink(Account account, String base) {
        JsonObject link = new JsonObject();
        link.addProperty("type", "author");
        link.addProperty("linkType", "author");
        link.addProperty("remoteid", PROFILE_PREFIX + account.uid);
        link.addProperty("title", Store.displayName(account));
        link.addProperty("feedType", "profile");
        link.addProperty("service", "flipboard");
        link.addProperty("userID", account.uid);
        link.addProperty("username", account.username);
        if (account.description != null) {
            link.addProperty("description", account.description);
        }
        if (account.image != null) {
            link.add("image", ContentData.imageOf(account.image, null));
            link.addProperty("imageURL", account.image);
        }
        link.addProperty("_private", account.privateProfile);
        return link;
    }

    JsonObject magazineLink(Store.Magazine magazine, String base) {
        JsonObject link = new JsonObject();
        link.addProperty("type", "magazine");
        link.addProperty("linkType", "magazine");
        link.addProperty("remoteid", "auth/" + MAGAZINE_PREFIX + magazine.id);
        link.addProperty("title", magazine.title);
        link.addProperty("feedType", "magazine");
        link.addProperty("service", "flipboard");
        link.addProperty("userID", magazine.ownerUid);
        if (magazine.description != null) {
            link.addProperty("description", magazine.description);
        }
        JsonObject image = magazineImage(magazine, base);
        if (image != null) {
            link.add("image", image);
            link.addProperty("imageURL", image.get("largeURL").getAsString());
        }
        link.addProperty("_private", "privateMagazine".equals(magazine.visibility));
        return link;
    }

    /** The cover item's image, else the image of the newest flip that has one. */
    JsonObject magazineImage(Store.Magazine magazine, String base) {
        List<String> candidates = new ArrayList<>();
        if (magazine.coverItemId != null) {
            candidates.add(magazine.coverItemId);
        }
        candidates.addAll(magazine.items);
        for (String id : candidates) {
            JsonObject item = item(id, base);
            if (item != null && item.has("image") && item.get("image").isJsonObject()) {
                return item.getAsJsonObject("image");
            }
        }
        return null;
    }

    void fillMagazineMeta(JsonObject meta, Store.Magazine magazine, String base) {
        Account owner = store.accounts.get(magazine.ownerUid);
        meta.addProperty("title", magazine.title);
        meta.addProperty("feedType", "magazine");
        if (magazine.description != null) {
            meta.addProperty("description", magazine.description);
        }
        meta.addProperty("userid", magazine.ownerUid);
        meta.addProperty("authorDisplayName", Store.displayName(owner));
        meta.addProperty("magazineTarget", magazine.id);
        meta.addProperty("magazineVisibility", magazine.visibility);
        meta.addProperty("magazineContributorsCanInviteOthers", magazine.canInvite);
        meta.addProperty("_private", "privateMagazine".equals(magazine.visibility));
        JsonObject image = magazineImage(magazine, base);
        if (image != null) {
            meta.add("image", image);
        }
    }

    void fillProfileMeta(JsonObject meta, Account owner, String base) {
        meta.addProperty("title", Store.displayName(owner));
        meta.addProperty("feedType", "profile");
        meta.addProperty("userid", owner.uid);
        meta.addProperty("authorDisplayName", Store.displayName(owner));
        if (owner.description != null) {
            meta.addProperty("description", owner.description);
        }
        if (owner.image != null) {
            meta.add("image", ContentData.imageOf(owner.image, null));
        }
        meta.addProperty("_private", owner.privateProfile);
    }

    // ---- search

    /** One search hit: its SearchResultItem and how well it matched. */
    private static final class Hit {
        final JsonObject item;
        final int score;

        Hit(JsonObject item, int score) {
            this.item = item;
            this.score = score;
        }
    }

    private static int score(String query, String... fields) {
        int best = 0;
        for (int i = 0; i < fields.length; i++) {
            String field = fields[i];
            if (field == null) {
                continue;
            }
            String f = field.toLowerCase();
            int s;
            if (f.equals(query)) {
                s = 40;
            } else if (f.startsWith(query)) {
                s = 30;
            } else if ((" " + f).contains(" " + query)) {
                s = 20;
            } else {
                // every word of the query starts a word of the field
                boolean all = true;
                for (String word : query.split("\\s+")) {
                    all &= (" " + f).contains(" " + word);
                }
                s = all ? 10 : 0;
            }
            // the first field is the title; later ones count for less
            best = Math.max(best, i == 0 ? s : s / 2);
        }
        return best;
    }

    /** Hits by category ("topic", "source", "magazine", "profile"), best first. */
    Map<String, List<Hit>> searchAll(String q, Account viewer, String base, boolean mentionsOnly) {
        String query = q.toLowerCase().trim();
        Map<String, List<Hit>> hits = new LinkedHashMap<>();
        hits.put("topic", new ArrayList<Hit>());
        hits.put("source", new ArrayList<Hit>());
        hits.put("magazine", new ArrayList<Hit>());
        hits.put("profile", new ArrayList<Hit>());
        if (query.isEmpty()) {
            return hits;
        }
        if (!mentionsOnly) {
            for (JsonObject section : data.sections.values()) {
                String type = str(section, "feedType");
                if (!hits.containsKey(type)) {
                    continue;
                }
                int s = score(query, str(section, "title"), str(section, "description"));
                if (s > 0) {
                    JsonObject item = data.configSection(section, base);
                    hits.get(type).add(new Hit(item, s));
                }
            }
            for (Store.Magazine magazine : store.magazines.values()) {
                if ("privateMagazine".equals(magazine.visibility) && !Store.canEdit(magazine, viewer)) {
                    continue;
                }
                int s = score(query, magazine.title, magazine.description);
                if (s > 0) {
                    JsonObject link = magazineLink(magazine, base);
                    JsonObject item = new JsonObject();
                    item.addProperty("title", magazine.title);
                    item.add("remoteid", link.get("remoteid"));
                    item.addProperty("feedType", "magazine");
                    item.addProperty("service", "flipboard");
                    item.addProperty("description", magazine.description);
                    item.addProperty("magazineAuthor", Store.displayName(store.accounts.get(magazine.ownerUid)));
                    if (link.has("imageURL")) {
                        item.add("imageURL", link.get("imageURL"));
                    }
                    hits.get("magazine").add(new Hit(item, s));
                }
            }
        }
        for (Account account : store.accounts.values()) {
            if (account.anonymous) {
                continue;
            }
            int s = score(query, account.realName, account.username);
            if (s > 0) {
                JsonObject item = new JsonObject();
                item.addProperty("title", Store.displayName(account));
                item.addProperty("remoteid", PROFILE_PREFIX + account.uid);
                item.addProperty("feedType", "profile");
                item.addProperty("service", "flipboard");
                item.addProperty("description", account.username != null ? "@" + account.username : null);
                if (account.image != null) {
                    item.addProperty("imageURL", account.image);
                }
                hits.get("profile").add(new Hit(item, s));
            }
        }
        for (List<Hit> list : hits.values()) {
            Collections.sort(list, (a, b) -> b.score - a.score);
        }
        return hits;
    }

    private static final Map<String, String> TITLES = new LinkedHashMap<>();

    static {
        TITLES.put("top_result", "Top result");
        TITLES.put("topic", "Topics");
        TITLES.put("source", "Sources");
        TITLES.put("magazine", "Magazines");
        TITLES.put("profile", "People");
    }

    /**
     * GET /v1/social/sectionSearch/{uid}?q: with nostream=true {stream:[categories]} (three hits
     * a category; the see_more one first and whole); otherwise the hits as a stream of items, with
     * categories=medium as "medium_..." categories and categories=mention only people.
     */
    Reply search(Request req, String base) {
        Account viewer = store.account(req.uid);
        if (viewer == null) {
            viewer = new Account();
            viewer.uid = "0";
        }
        String q = req.param("q") == null ? "" : req.param("q");
        String categories = req.param("categories");
        boolean mention = "mention".equals(categories);
        Map<String, List<Hit>> hits = searchAll(q, viewer, base, mention);
        Hit top = null;
        String topCategory = null;
        for (Map.Entry<String, List<Hit>> e : hits.entrySet()) {
            if (!e.getValue().isEmpty() && (top == null || e.getValue().get(0).score > top.score)) {
                top = e.getValue().get(0);
                topCategory = e.getKey();
            }
        }
        if (req.flag("nostream")) {
            String more = req.text("see_more");
            JsonArray stream = new JsonArray();
            if (top != null && more == null) {
                stream.add(category("top_result", Collections.singletonList(top), 1, topCategory));
            }
            if (more != null && hits.containsKey(more) && !hits.get(more).isEmpty()) {
                stream.add(category(more, hits.get(more), Integer.MAX_VALUE, more));
            }
            for (Map.Entry<String, List<Hit>> e : hits.entrySet()) {
                if (!e.getValue().isEmpty() && !e.getKey().equals(more)) {
                    stream.add(category(e.getKey(), e.getValue(), 3, e.getKey()));
                }
            }
            JsonObject out = new JsonObject();
            out.add("stream", stream);
            return Reply.json(out);
        }
        String prefix = "medium".equals(categories) ? "medium_" : "";
        List<JsonObject> out = new ArrayList<>();
        if (top != null && !mention) {
            JsonObject item = copy(top.item);
            item.addProperty("category", prefix + "top_result");
            item.addProperty("categoryTitle", TITLES.get("top_result"));
            item.addProperty("categoryWeight", 100);
            out.add(item);
        }
        for (Map.Entry<String, List<Hit>> e : hits.entrySet()) {
            for (Hit hit : e.getValue()) {
                JsonObject item = copy(hit.item);
                item.addProperty("category", prefix + e.getKey());
                item.addProperty("categoryTitle", TITLES.get(e.getKey()));
                item.addProperty("categoryWeight", hit.score);
                out.add(item);
            }
        }
        return Reply.stream(out);
    }

    private static JsonObject category(String key, List<Hit> hits, int max, String moreKey) {
        JsonObject category = new JsonObject();
        category.addProperty("category", key);
        category.addProperty("categoryTitle", TITLES.get(key));
        JsonArray items = new JsonArray();
        for (int i = 0; i < hits.size() && i < max; i++) {
            JsonObject item = copy(hits.get(i).item);
            item.addProperty("category", key);
            item.addProperty("categoryTitle", TITLES.get(key));
            item.addProperty("categoryWeight", hits.get(i).score);
            items.add(item);
        }
        category.add("searchResultItems", items);
        if (hits.size() > max) {
            category.addProperty("moreResult", moreKey);
        }
        return category;
    }

    static JsonObject copy(JsonObject o) {
        return new JsonParser().parse(o.toString()).getAsJsonObject();
    }

    /** Topics for the topic picker: the data's topics, those in the user's sections marked selected. */
    JsonArray topics(Account viewer, int limit) {
        Set<String> followed = new LinkedHashSet<>(tocSectionIds(viewer));
        JsonArray results = new JsonArray();
        for (JsonObject section : data.sectionsOfType("topic")) {
            if (results.size() >= limit) {
                break;
            }
            JsonObject topic = new JsonObject();
            topic.addProperty("remoteid", str(section, "remoteid"));
            topic.addProperty("title", str(section, "title"));
            topic.addProperty("feedType", "topic");
            topic.addProperty("isSelected", followed.contains(str(section, "remoteid")));
            results.add(topic);
        }
        return results;
    }
}
