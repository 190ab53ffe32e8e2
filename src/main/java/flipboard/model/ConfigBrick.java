package flipboard.model;

import flipboard.json.JsonModel;

public class ConfigBrick extends JsonModel {
    public ConfigSection section;
    public String largeURL, mediumURL, smallURL;
    public boolean showTitle;
    public boolean showAuthor;
    public boolean showAddButton;
    public int perRow;

    public int width, height;

    @Deprecated
    public String imageURL;

    /**
     * Prefers the largest URL present, then the deprecated imageURL, which may be null.
     */
    public String getImageURL() {
        if (largeURL != null) {
            return largeURL;
        } else if (mediumURL != null) {
            return mediumURL;
        } else if (smallURL != null) {
            return smallURL;
        } else {
            return imageURL;
        }
    }

    /**
     * @return true if this is a Dual brick; false otherwise
     */
    public boolean isDualBrick() {
        return false;
    }

    /**
     * @return true if this is a Triple brick; false otherwise
     */
    public boolean isTripleBrick() {
        return false;
    }
}
