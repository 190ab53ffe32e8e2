/*
 * Describes a magazine that comes from JSON, from a database row or from a sidebar feed item, and
 * answers a few questions about its id and visibility. The constructor with arguments builds a
 * dummy magazine, which carries a drawable id and a link instead of server ids.
 */
package flipboard.model;

import flipboard.json.JsonMapper;
import flipboard.json.JsonModel;
import flipboard.service.DatabaseHandler;
import flipboard.service.Section$MagazineVisibility;

import java.util.ArrayList;
import java.util.List;

/**
 * A magazine of the user or one they contribute to. A dummy magazine stands for one that is only
 * created on the server when it is first used.
 */
public class Magazine extends JsonModel {
    public String remoteid;
    public String title;
    public String description;
    public String service;
    public String imageURL;
    public Image image;
    public String magazineTarget;
    public Section$MagazineVisibility magazineVisibility;
    public String magazineCategory;
    public boolean magazineIsDefault;
    public boolean magazineContributorsCanInviteOthers;
    public String link;
    public Author author;
    public transient boolean isDummyMagazine;
    /**
     * The tile background of a dummy magazine, which has no image.
     */
    public transient int defaultMagazineDrawableId;

    public Magazine() {
    }

    /**
     * remoteid stays null here, so a dummy magazine has no server id until one is given.
     */
    public Magazine(String title, Section$MagazineVisibility visibility, int defaultMagazineDrawableId, String link) {
        this.title = title;
        this.magazineVisibility = visibility;
        this.defaultMagazineDrawableId = defaultMagazineDrawableId;
        this.link = link;
        this.isDummyMagazine = true;
    }

    /**
     * The remote id without its "auth/" prefix.
     */
    public String getAuthStrippedRemoteId() {
        // Example: "auth/abc" becomes "abc"; an id without the prefix, or null, is returned as is.
        return remoteid != null && remoteid.startsWith("auth/") ? remoteid.substring("auth/".length()) : remoteid;
    }

    /**
     * Public unless set private; a magazine without a visibility counts as public.
     */
    public boolean isMagazineVisible() {
        return magazineVisibility != Section$MagazineVisibility.privateMagazine;
    }

    /**
     * Reads the magazine stored as JSON in the current row's descriptor column.
     */
    public static Magazine magazineFromDatabaseHandler(DatabaseHandler db) {
        // The handler must already be on the row to read; the descriptor column holds the whole
        // magazine as JSON.
        return JsonMapper.fromJson(db.getString("descriptor"), Magazine.class);
    }

    /**
     * Magazines made from the items of a sidebar group that lists magazines.
     */
    public static List<Magazine> convertFeedItemListToMagazineList(List<FeedItem> items) {
        // The list must not be null; an empty list gives an empty result. Visibility and the
        // default flag are not set, so these magazines count as visible and not default. Each
        // author is built from its own item.
        List<Magazine> magazines = new ArrayList<>(items.size());
        for (FeedItem item : items) {
            Magazine magazine = new Magazine();
            magazine.remoteid = item.remoteid;
            magazine.title = item.title;
            magazine.description = item.description;
            magazine.service = item.service;
            magazine.imageURL = item.imageURL;
            magazine.image = item.image;
            magazine.magazineTarget = item.magazineTarget;
            magazine.author = new Author(item);
            magazines.add(magazine);
        }
        return magazines;
    }
}
