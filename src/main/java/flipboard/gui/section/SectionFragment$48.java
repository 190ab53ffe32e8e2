/*
 * Runnable that releases the ad at the captured page index, passing true, through the fragment's
 * ad manager when one exists.
 */
package flipboard.gui.section;

import flipboard.service.FLAdManager;

final class SectionFragment$48 implements Runnable {
    final SectionFragment fragment;
    final int pageIndex;

    SectionFragment$48(SectionFragment sectionFragment, int i) {
        this.fragment = sectionFragment;
        this.pageIndex = i;
    }

    @Override
    public final void run() {
        FLAdManager manager = this.fragment.adManager;
        if (manager != null) {
            manager.releaseAd(this.pageIndex, true);
        }
    }
}
