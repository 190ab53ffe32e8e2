/*
 * Click listener created per target by ItemActionBar$$ViewBinder; the DebouncingOnClickListener
 * base decides when doClick runs, and doClick ignores the clicked view and calls
 * onSocialCommentClick on the stored target.
 */
package flipboard.gui.section;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Forwards clicks on the comment button to onSocialCommentClick; repeat taps are debounced.
 */
final class ItemActionBar$$ViewBinder$3 extends DebouncingOnClickListener {
    final ItemActionBar$$ViewBinder this$0;
    final /* synthetic */ ItemActionBar val$target;

    ItemActionBar$$ViewBinder$3(ItemActionBar$$ViewBinder this$0, ItemActionBar target) {
        this.this$0 = this$0;
        val$target = target;
    }

    @Override
    public final void doClick(View view) {
        val$target.onSocialCommentClick();
    }
}
