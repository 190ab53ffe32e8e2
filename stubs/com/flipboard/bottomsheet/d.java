// Stand-in for the maker's BottomSheet library: OnSheetStateChangeListener (ProGuard name d).
package com.flipboard.bottomsheet;

public interface d {
    /** The sheet went into a new state. */
    void a(BottomSheetLayout.State state);
}
