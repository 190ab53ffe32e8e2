// Stand-in for the maker's BottomSheet library: OnSheetDismissedListener (ProGuard name e).
package com.flipboard.bottomsheet;

public interface e {
    /** The sheet shown with this listener was dismissed and removed. */
    void a(BottomSheetLayout layout);
}
