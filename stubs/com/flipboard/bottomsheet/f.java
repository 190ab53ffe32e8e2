// Stand-in for the maker's BottomSheet library: ViewTransformer (ProGuard name f), which changes
// the content view behind the sheet as the sheet moves, and says how much to dim it.
package com.flipboard.bottomsheet;

import android.view.View;

public interface f {
    /**
     * The sheet moved: translation is how far it is pulled up from the bottom edge,
     * peekedTranslation how far it is when peeking, contentView the view behind it.
     */
    void a(float translation, float peekedTranslation, BottomSheetLayout layout, View contentView);

    /** How much to dim the content above the sheet, 0 (none) to 1 (black). */
    float a(float translation, float maxTranslation, float peekedTranslation, BottomSheetLayout layout);
}
