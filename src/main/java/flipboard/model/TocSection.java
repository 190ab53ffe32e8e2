/*
 * Plain data holder for one section entry in the user's table of contents. Code reads and writes
 * its public fields directly, and getImage and setImage only pass imageURL through.
 */
package flipboard.model;

import flipboard.json.JsonModel;

/**
 * How a section is kept in the user's table of contents and in the synced user state.
 */
public class TocSection extends JsonModel {
    public String remoteid;
    /**
     * The id that unread counts are asked for, when it differs from remoteid.
     */
    public String unreadRemoteid;
    public String service;
    public String title;
    public String sectionTitle;
    public String description;
    public String feedType;
    public ConfigBrick brick;
    public String userid;
    public String authorDisplayName;
    public String magazineTarget;
    public String prominenceOverrideType;
    public String imageURL;
    /**
     * The underscore in _private keeps the name clear of the Java keyword private.
     */
    public boolean _private;
    public boolean enumerated;
    public boolean showLogotypeImage;
    public boolean isFollowingAuthor;
    public boolean isBlockingAuthor;
    /**
     * Library sections belong to the app, so a server state without them does not remove them.
     */
    public boolean isLibrarySection;
    /**
     * Wall clock time in milliseconds of the last refresh.
     */
    public long lastUpdated;

    /**
     * Returns the same value as imageURL, through a getter name.
     */
    public String getImage() {
        return imageURL;
    }

    public void setImage(String imageURL) {
        this.imageURL = imageURL;
    }
}
