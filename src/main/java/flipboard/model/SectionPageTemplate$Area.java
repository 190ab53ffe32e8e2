/*
 * Gives an area's frame for the current orientation, using each portrait value only when it has
 * been set.
 */
package flipboard.model;

import flipboard.json.JsonModel;

/**
 * Where an item goes on a page, as fractions of the page; the portrait frame is the landscape one
 * unless given.
 */
public class SectionPageTemplate$Area extends JsonModel {
    public float x;
    public float y;
    public float width;
    public float height;
    public float portraitX = -1;
    public float portraitY = -1;
    public float portraitWidth = -1;
    public float portraitHeight = -1;
    public boolean fullBleedPortrait;
    public boolean fullBleedLandscape;

    public float getX(boolean portrait) {
        // A portrait value counts as set from zero up, so the minus one default falls back.
        // Example: portraitX 0 gives 0 in portrait, while portraitX -1 gives x.
        return portrait && portraitX >= 0 ? portraitX : x;
    }

    public float getY(boolean portrait) {
        return portrait && portraitY >= 0 ? portraitY : y;
    }

    public float getWidth(boolean portrait) {
        return portrait && portraitWidth >= 0 ? portraitWidth : width;
    }

    public float getHeight(boolean portrait) {
        return portrait && portraitHeight >= 0 ? portraitHeight : height;
    }
}
