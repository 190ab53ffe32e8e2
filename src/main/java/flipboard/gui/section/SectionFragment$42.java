/*
 * Runnable that passes the captured items to processNewItems with true, clears the section's
 * in-progress flag, and then shows a "Refreshed" toast if the fragment is still attached.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.ImageToast;

import java.util.List;

final class SectionFragment$42 implements Runnable {
    final SectionFragment fragment;
    final List items;

    SectionFragment$42(SectionFragment sectionFragment, List list) {
        this.fragment = sectionFragment;
        this.items = list;
    }

    @Override
    public final void run() {
        this.fragment.processNewItems(this.items, true);
        this.fragment.section.setInProgress(false);
        FlipboardActivity activity = (FlipboardActivity) this.fragment.getActivity();
        if (activity != null) {
            ImageToast.makeText(activity, "Refreshed", 0).show();
        }
    }
}
