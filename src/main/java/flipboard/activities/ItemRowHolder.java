package flipboard.activities;

import flipboard.gui.FLImageView;
import flipboard.gui.TextDisplay;

/**
 * View holder shared by the debug adapters and stored in each row's tag.
 */
final class ItemRowHolder {
    FLImageView image;
    TextDisplay title;
    TextDisplay subtext;

    private ItemRowHolder() {
    }

    // Lets the adapters in this package reach the private constructor
    ItemRowHolder(byte unused) {
        this();
    }
}
