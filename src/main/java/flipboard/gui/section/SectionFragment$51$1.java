/*
 * Callback that calls forceLayout on the view it receives, so the next layout pass lays that view
 * out again.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.util.Callback;

final class SectionFragment$51$1 implements Callback<View> {
    final SectionFragment$51 owner;

    SectionFragment$51$1(SectionFragment$51 outer) {
        this.owner = outer;
    }

    @Override
    public final void onResult(View view) {
        view.forceLayout();
    }
}
