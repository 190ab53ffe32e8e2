// Stand-in for the Helpshift SDK's colour attribute ids: highlight colours search terms.
package com.helpshift;

public final class ColorIds {
    public static final int highlight = android.R.attr.textColorHighlight;

    private ColorIds() {
    }
}
