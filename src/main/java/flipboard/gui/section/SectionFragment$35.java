/*
 * Runnable that records the captured page index with the fragment's ad manager, and does nothing
 * when there is no ad manager.
 */
package flipboard.gui.section;

final class SectionFragment$35 implements Runnable {
    final SectionFragment fragment;
    final int pageIndex;

    SectionFragment$35(SectionFragment sectionFragment, int i) {
        this.fragment = sectionFragment;
        this.pageIndex = i;
    }

    @Override
    public final void run() {
        if (this.fragment.adManager != null) {
            this.fragment.adManager.recordPage(this.pageIndex);
        }
    }
}
