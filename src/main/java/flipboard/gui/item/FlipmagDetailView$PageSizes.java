/*
 * JSON model holding a portrait and a landscape size that onLayout sends to the bridge; the
 * reference back to the view is marked transient.
 */
package flipboard.gui.item;

import flipboard.json.JsonModel;

/**
 * Wrapper for the orientation specific sizes of the pages.
 */
public class FlipmagDetailView$PageSizes extends JsonModel {
    public final FlipmagDetailView$Size portrait;
    public final FlipmagDetailView$Size landscape;
    final transient FlipmagDetailView view;

    FlipmagDetailView$PageSizes(FlipmagDetailView flipmagDetailView, FlipmagDetailView$Size size, FlipmagDetailView$Size size2) {
        view = flipmagDetailView;
        portrait = size;
        landscape = size2;
    }
}
