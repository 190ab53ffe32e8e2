/*
 * Plain holder with one public field for a row's text view.
 */
package flipboard.gui.section;

import flipboard.gui.FLTextView;

final class TextViewHolder {
    public FLTextView textView;
}
