/*
 * Base class for pager pages that turns visibility into onShow and onVisibilityChanged calls.
 * setUserVisibleHint fires these immediately only while the fragment is resumed and always records
 * the hint. onResume and onPause fire them when the recorded hint is set and any parent fragment
 * also reports itself visible.
 */
package flipboard.activities;

import android.support.v4.app.Fragment;

import flipboard.util.Log;

public abstract class PageFragment extends BaseFragment {
    private static final Log LOG = Log.getLog("pages");
    private final String tag = getClass().getSimpleName();
    /**
     * Starts true, so a page that never receives a visibility hint is treated as visible on resume
     * and pause.
     */
    private boolean visible = true;

    public void onVisibilityChanged(boolean infoButtonVisible) {
        Boolean.valueOf(infoButtonVisible);
    }

    public void onShow() {
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint that arrives before resume only updates the visible flag, and onResume acts on it
        // later.
        if (isResumed()) {
            if (isVisibleToUser) {
                onShow();
            } else {
                onVisibilityChanged(false);
            }
        }
        this.visible = isVisibleToUser;
    }

    @Override
    public void onResume() {
        super.onResume();
        Fragment parent = getParentFragment();
        if (this.visible && (parent == null || parent.getUserVisibleHint())) {
            onShow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Fragment parent = getParentFragment();
        // Uses the same test as onResume, so only a page that was counted as shown gets this call
        // on pause.
        if (this.visible && (parent == null || parent.getUserVisibleHint())) {
            onVisibilityChanged(true);
        }
    }
}
