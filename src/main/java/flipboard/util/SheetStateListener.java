package flipboard.util;

import android.graphics.drawable.Drawable;

import com.flipboard.bottomsheet.BottomSheetLayout;

// When the sheet is hidden, set the background back to what it was before
final class SheetStateListener implements com.flipboard.bottomsheet.d {
    final EducationSetup owner;
    final Drawable background;
    SheetStateListener(EducationSetup owner, Drawable background) {
        this.owner = owner;
        this.background = background;
    }

    /**
     * Restores only on HIDDEN; other states leave the white background in place.
     */
    @Override public final void a(BottomSheetLayout.State state) {
        if (state == BottomSheetLayout.State.HIDDEN) {
            owner.activity.getContentView().setBackgroundDrawable(background);
        }
    }
}
