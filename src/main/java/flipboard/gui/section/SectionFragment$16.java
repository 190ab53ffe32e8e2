/*
 * Records the fragment's current page index with the ad manager, ignoring the event's content; it
 * does nothing without an ad manager.
 */
package flipboard.gui.section;

final class SectionFragment$16 implements rx.functions.Action1 {
    final SectionFragment fragment;

    SectionFragment$16(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void call(Object obj) {
        if (this.fragment.adManager != null) {
            int i = this.fragment.currentPageIndex;
            this.fragment.adManager.recordPage(i);
        }
    }
}
