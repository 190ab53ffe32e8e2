/*
 * Starts a refresh: it shows fetch progress, marks a refresh as requested and pending on the
 * fragment, then asks the section to fetch with no callback or extras.
 */
package flipboard.gui.section;

import android.os.Bundle;

import flipboard.util.Callback2;

final class SectionFragment$49 implements Runnable {
    final SectionFragment fragment;

    SectionFragment$49(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void run() {
        this.fragment.showFetchProgress();
        this.fragment.refreshRequested = true;
        this.fragment.pendingRefresh = true;
        this.fragment.section.fetchItems(false, (Callback2) null, (Bundle) null);
    }
}
