/*
 * A holder with no behavior of its own: the owning adapter, one image view and four text displays,
 * all assigned after construction except the owner.
 */
package flipboard.activities;

import flipboard.gui.FLImageView;
import flipboard.gui.TextDisplay;

/**
 * Holds the row views for a SubsectionAdapter item.
 */
final class ViewHolder {
    final SubsectionAdapter owner;
    FLImageView imageView;
    TextDisplay primaryView;
    TextDisplay quaternaryView;
    TextDisplay secondaryView;
    TextDisplay tertiaryView;

    ViewHolder(SubsectionAdapter SubsectionAdapter) {
        owner = SubsectionAdapter;
    }
}
