/*
 * Debounced click listener that forwards a tap on the activity text it is attached to into
 * onSocialCommentClick on the bound ItemActionBar.
 */
package flipboard.gui.section;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class ItemActionBar$$ViewBinder$5 extends DebouncingOnClickListener {
    final ItemActionBar$$ViewBinder this$0;
    final /* synthetic */ ItemActionBar val$target;

    ItemActionBar$$ViewBinder$5(ItemActionBar$$ViewBinder this$0, ItemActionBar target) {
        this.this$0 = this$0;
        val$target = target;
    }

    @Override
    public final void doClick(View view) {
        val$target.onSocialCommentClick();
    }
}
