/*
 * One static helper that returns a grid adapter's header view, treating a null adapter as having
 * none.
 */
package flipboard.gui;

import android.view.View;

/**
 * Reads the header row of a dynamic grid.
 */
public final class HeaderViewUtil {

    private HeaderViewUtil() {
    }

    /**
     * The grid's header view, or null when it has none.
     */
    public static View getHeaderView(HeaderGridAdapter headerInfo) {
        // A null adapter is checked here, so it never reaches HeaderGridAdapter.getHeader.
        return headerInfo == null ? null : HeaderGridAdapter.getHeader(headerInfo);
    }
}
