/*
 * Link span for the terms text that opens its URL inside a detail activity and marks an external
 * step for onPause. The view's context must be a FlipboardActivity.
 */
package flipboard.activities;

import android.content.Intent;
import android.text.style.URLSpan;
import android.view.View;

final class FirstRunActivity$4 extends URLSpan {
    FirstRunActivity$4(String url) {
        super(url);
    }

    @Override
    public final void onClick(View view) {
        FirstRunActivity.completedExternalStep = true;
        ((FlipboardActivity) view.getContext()).startActivityForResult(new Intent(view.getContext(), DetailActivityStayOnRotation.class).putExtra("detail_open_url", getURL()), 101);
    }
}
