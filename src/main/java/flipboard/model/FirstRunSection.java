/*
 * Carries one first launch section offer from JSON: what to follow, where to put it and whether
 * its tile starts selected, with no logic.
 */
package flipboard.model;

import flipboard.json.JsonModel;

/**
 * A section offered at first launch; the image names are local drawables for the tile.
 */
public class FirstRunSection extends JsonModel {
    public String remoteid;
    public String title;
    public String description;
    public String imageURL;
    public String feedType;
    /**
     * The place in the user's sections, as text.
     */
    public String position;
    public boolean preselected;
    public boolean selectedIfNoCategoryPicker;
    public String maskImageName;
    public String selectedImageName;
}
