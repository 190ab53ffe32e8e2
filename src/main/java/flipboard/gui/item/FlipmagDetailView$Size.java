/*
 * JSON model of one width and height, in density-independent units as computed in onLayout (pixels
 * divided by density).
 */
package flipboard.gui.item;

import flipboard.json.JsonModel;

/**
 * Wrapper for a width and height.
 */
public class FlipmagDetailView$Size extends JsonModel {
    public final float width;
    public final float height;
    final transient FlipmagDetailView view;

    FlipmagDetailView$Size(FlipmagDetailView flipmagDetailView, float w, float h) {
        view = flipmagDetailView;
        width = w;
        height = h;
    }
}
