/*
 * Runnable that records the captured page index with the fragment's ad manager, which must already
 * be set when it runs.
 */
package flipboard.gui.section;

final class SectionFragment$38 implements Runnable {
    final SectionFragment fragment;
    final int pageIndex;

    SectionFragment$38(SectionFragment sectionFragment, int i) {
        this.fragment = sectionFragment;
        this.pageIndex = i;
    }

    @Override
    public final void run() {
        this.fragment.adManager.recordPage(this.pageIndex);
    }
}
