/*
 * Holds the image, title and subtext views of one inflated search row.
 */
package flipboard.gui.discovery;

import flipboard.gui.FLImageView;
import flipboard.gui.TextDisplay;

public final class ItemViewHolder {
    FLImageView image;
    TextDisplay titleView;
    TextDisplay subtextView;
}
