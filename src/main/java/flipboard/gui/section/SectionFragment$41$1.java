/*
 * On the UI thread, tells the fragment's FeedActivity to select the section's current TOC item,
 * and skips this when the fragment has no activity.
 */
package flipboard.gui.section;

import flipboard.activities.FeedActivity;

final class SectionFragment$41$1 implements Runnable {
    final SectionFragment$41 owner;

    SectionFragment$41$1(SectionFragment$41 outer) {
        this.owner = outer;
    }

    @Override
    public final void run() {
        FeedActivity activity = (FeedActivity) this.owner.fragment.getActivity();
        if (activity != null) {
            activity.onItemSelected(this.owner.fragment.section.currentTocItem);
        }
    }
}
