/*
 * Opens the feed-tuning menu for the captured item and the fragment's section when an action
 * fires. The menu is anchored to the first visible view among three candidate child views of the
 * captured view.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.activities.ActionCallback;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.util.FlipboardUtil;

final class SectionFragment$1 implements ActionCallback {
    final SectionFragment fragment;
    final View view;
    final FeedItem item;

    SectionFragment$1(SectionFragment fragment, View view, FeedItem item) {
        this.fragment = fragment;
        this.view = view;
        this.item = item;
    }

    @Override
    public final void onAction() {
        // Candidates are tried in this order and the first usable one wins; if none is found or
        // visible, no menu is shown.
        for (int i : new int[]{R.id.attribution_caret, R.id.title, R.id.home_feed_cover_item_text}) {
            View findViewById = this.view.findViewById(i);
            // 0 is View.VISIBLE, so invisible and gone views are skipped.
            if (findViewById != null && findViewById.getVisibility() == 0) {
                FlipboardUtil.showFeedTuningMenu(this.fragment.section, this.item, findViewById);
                return;
            }
        }
    }
}
