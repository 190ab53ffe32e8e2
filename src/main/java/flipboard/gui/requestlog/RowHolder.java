/*
 * Plain holder of two label views, with no methods or logic.
 */
package flipboard.gui.requestlog;

import flipboard.gui.FLLabelTextView;

/**
 * Views of one request log row, stored as that row's tag.
 */
final class RowHolder {
    FLLabelTextView textView;
    FLLabelTextView footerView;
}
