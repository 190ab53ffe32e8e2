// Stand-in for the Helpshift SDK's attribute ids (ProGuard name b_2). The SDK's own resources are
// not here; s, the highlight colour of search terms, is the theme's text highlight colour.
package com.helpshift;

public final class b_2 {
    public static final int s = android.R.attr.textColorHighlight;

    private b_2() {
    }
}
