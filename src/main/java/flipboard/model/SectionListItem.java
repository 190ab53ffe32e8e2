/*
 * Turns a section list entry from JSON into a content drawer section row, picks its icon and gives
 * a fixed row type.
 */
package flipboard.model;

import java.util.List;

/**
 * One entry of a section list from the server: a feed to open ("feed") or a folder ("folder")
 * whose entries are fetched with its pageKey.
 */
public class SectionListItem extends ContentDrawerListItemSection {
    public String type;
    public String pageKey;
    public Image image;
    public List<SectionListItem> items;
    /**
     * Set on the entry chosen when the user has not picked one.
     */
    public boolean _default;

    /**
     * The own icon, else the image.
     */
    @Override
    public String getIcon() {
        if (icon != null) {
            return icon;
        } else if (image != null) {
            // When the image has no URL this gives null, and imageURL is not tried.
            return image.getSmallestUrl();
        }
        return imageURL;
    }

    @Override
    public int getItemType() {
        return 8;
    }
}
