/*
 * Takes a pair whose second value is a source URL and builds a section link for the fragment's
 * section and feed type. It wraps the link in a feed item and opens the share preview sheet over
 * the activity's root view, tagged as coming from the cover page.
 */
package flipboard.gui.section;

import android.util.Pair;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;
import flipboard.util.SocialHelper;

import rx.functions.Action1;

final class SectionFragment$39 implements Action1 {
    final SectionFragment fragment;
    final FlipboardActivity activity;

    SectionFragment$39(SectionFragment sectionFragment, FlipboardActivity flipboardActivity) {
        this.fragment = sectionFragment;
        this.activity = flipboardActivity;
    }

    @Override
    public final void call(Object o) {
        Pair pair = (Pair) o;
        FeedSectionLink link = new FeedSectionLink(this.fragment.section, this.fragment.section.tocSection.feedType);
        // Only the pair's second value is used; the first is ignored here.
        link.sourceURL = (String) pair.second;
        SocialHelper.showSharePreviewSheet(this.activity, this.activity.getRootView(), this.fragment.section, new FeedItem(link), UsageEvent$SocialActionNavFrom.cover_page);
    }
}
