/*
 * Takes a pair whose first value is a source URL and opens share options for a section-type feed
 * item made from it. The share is tagged as coming from the layout.
 */
package flipboard.gui.section;

import android.util.Pair;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;
import flipboard.util.SocialHelper;

import rx.functions.Action1;

final class SectionFragment$40 implements Action1 {
    final SectionFragment fragment;

    SectionFragment$40(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void call(Object o) {
        String sourceUrl = (String) ((Pair) o).first;
        FlipboardActivity activity = (FlipboardActivity) this.fragment.getActivity();
        // When the fragment is detached, getActivity returns null and no share options are shown.
        if (activity != null) {
            FeedItem item = new FeedItem();
            item.sourceURL = sourceUrl;
            item.type = "section";
            SocialHelper.showShareOptions(item, this.fragment.section, UsageEvent$SocialActionNavFrom.layout, activity);
        }
    }
}
