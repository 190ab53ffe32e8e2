/*
 * Touch listener that hit-tests a text view's layout to find the ClickableSpan under the finger.
 */
package flipboard.util;

import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Passes taps on a text view to the link under the finger: a press on a link is taken, and the
 * release on it clicks it; a touch elsewhere is left to the view.
 */
public final class FLTextUtil$3 implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        // Moves and cancels return false, so the view handles them.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP) {
            return false;
        }
        // The cast assumes the listener is attached to a TextView.
        TextView textView = (TextView) view;
        CharSequence text = textView.getText();
        Layout layout = textView.getLayout();
        if (!(text instanceof Spanned) || layout == null) {
            return false;
        }
        // Touch coordinates move into layout space, with padding removed and scroll added: x 50
        // with left padding 10 and no scroll is layout x 40.
        int x = (int) event.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
        int y = (int) event.getY() - textView.getTotalPaddingTop() + textView.getScrollY();
        int line = layout.getLineForVertical(y);
        // A tap past the end of a line's text would otherwise map to the line's last character and
        // its link.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return false;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] links = ((Spanned) text).getSpans(offset, offset, ClickableSpan.class);
        if (links.length == 0) {
            return false;
        }
        // Down returns true without clicking, so the view keeps getting this gesture and the up
        // reaches here; an up off any link clicks nothing.
        if (action == MotionEvent.ACTION_UP) {
            links[0].onClick(textView);
        }
        return true;
    }
}
