/*
 * Describes where a tap on an item's author, magazine or topic leads. It is built from JSON, from
 * a Section or from a FeedItem, and tells which kind of link it is by comparing type with fixed
 * strings.
 */
package flipboard.model;

import flipboard.json.JsonModel;
import flipboard.service.Section;

/**
 * A link from an item to a section: its author, a magazine, a topic or a mention. type tells the
 * kind; linkType is "user" when it points at a person.
 */
public class FeedSectionLink extends JsonModel implements Cloneable {
    public String type;
    public String linkType;
    public String remoteid;
    public String title;
    public String description;
    public String subhead;
    public String referringText;
    public String feedType;
    public String service;
    public String userID;
    public String username;
    public String sourceURL;
    public Image image;
    public String imageURL;
    public String verifiedType;
    public boolean _private;
    public boolean isFollowingAuthor;

    public FeedSectionLink() {
    }

    /**
     * A link of the given type to the section.
     */
    public FeedSectionLink(Section section, String type) {
        // The section must have a tocSection, since every copied value comes from it; username,
        // sourceURL, image and linkType stay null.
        TocSection toc = section.tocSection;
        this.type = type;
        this.remoteid = toc.remoteid;
        this.title = toc.title;
        this.description = toc.description;
        this.feedType = toc.feedType;
        this.service = toc.service;
        this.userID = toc.userid;
        this.imageURL = toc.getImage();
        this._private = toc._private;
        this.isFollowingAuthor = toc.isFollowingAuthor;
    }

    /**
     * A link to the section an item stands for.
     */
    public FeedSectionLink(FeedItem item) {
        // type is taken from the item's feedType, so isAuthor, isMagazine and the like answer by
        // the item's feed type.
        this.type = item.feedType;
        this.remoteid = item.remoteid;
        this.title = item.title;
        this.description = item.description;
        this.feedType = item.feedType;
        this.service = item.service;
        this.userID = item.userid;
        this.username = item.authorUsername;
        this.sourceURL = item.sourceURL;
        this.image = item.image;
        this.imageURL = item.imageURL;
    }

    /**
     * The argument must not be null; a null type on the link simply gives false.
     */
    public boolean isType(String type) {
        return type.equals(this.type);
    }

    public boolean isAuthor() {
        return isType("author");
    }

    public boolean isMagazine() {
        return isType("magazine");
    }

    public boolean isTopic() {
        return isType("topic");
    }

    public boolean isProfile() {
        return isType("profile");
    }

    /**
     * True when the link leads to a section other than the one shown.
     */
    public boolean canShowSection(String currentRemoteid) {
        // A null current id counts as another section, so any link with an id can then be shown; a
        // link without an id never can.
        return remoteid != null && !remoteid.equals(currentRemoteid);
    }

    public String getImage() {
        // The image's default URL wins; imageURL is used only when there is no Image.
        return image != null ? image.getImage() : imageURL;
    }

    /**
     * A shallow copy: the image is shared.
     */
    public FeedSectionLink copy() {
        try {
            // Cloneable is declared, so Object.clone succeeds and the catch only satisfies the
            // checked exception.
            return (FeedSectionLink) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
