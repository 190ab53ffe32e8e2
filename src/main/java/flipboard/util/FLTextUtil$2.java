/*
 * Web-address span: a tap opens url in the detail view, and it is drawn in the settable color
 * without an underline.
 */
package flipboard.util;

import android.text.TextPaint;
import android.view.View;

/**
 * A web address in text: tapping it opens the page in the detail view.
 */
final class FLTextUtil$2 extends SettableClickableSpan {
    final String url;

    FLTextUtil$2(int color, String url) {
        super(color);
        this.url = url;
    }

    @Override
    public final void onClick(View widget) {
        FlipboardUtil.openDetailActivity(widget.getContext(), url, null);
    }

    @Override
    public final void updateDrawState(TextPaint paint) {
        // Same drawing as the section-link span.
        paint.setColor(value);
        paint.setUnderlineText(false);
    }
}
