/*
 * Holds, as plain public fields filled from JSON, what a feed says about a section: its ids,
 * texts, images, magazine settings and display flags. Through its parent it also holds the social
 * activity that observers watch. Only getImage has logic.
 */
package flipboard.model;

import flipboard.service.Section$MagazineVisibility;

/**
 * The section a feed item stands for or starts, as the feed describes it. Its social activity is
 * fetched under socialId.
 */
public class FeedSection extends HasCommentaryItem {
    public String remoteid;
    public String unreadRemoteid;
    public String socialId;
    public String service;
    public String title;
    public String description;
    public String feedType;
    public Image image;
    public ConfigBrick brick;
    public String userid;
    public String authorDisplayName;
    public String magazineTarget;
    public Section$MagazineVisibility magazineVisibility;
    public boolean magazineContributorsCanInviteOthers;
    public Image mastheadLogoLight;
    public Image mastheadLogoDark;
    /**
     * How an empty section is shown.
     */
    public String noContentDisplayStyle;
    public boolean _private;
    public boolean enumerated;
    public boolean showLogotypeImage;
    public boolean isBlockingAuthor;
    public String partnerId;
    public String ecommerceCheckoutURL;
    public String campaignTarget;
    /**
     * The section's items wait for its sidebar before they are shown.
     */
    public boolean shouldWaitForSidebar;

    /**
     * Gives the image's default URL, or null when the section has no image, so callers need no
     * null check of their own.
     */
    public String getImage() {
        return image != null ? image.getImage() : null;
    }
}
