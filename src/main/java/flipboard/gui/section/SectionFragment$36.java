/*
 * Jumps to the first page by moving the scrubber and the fragment's current index to 0. If an ad
 * manager exists, it then records that page on a background thread through SectionFragment$36$1.
 */
package flipboard.gui.section;

final class SectionFragment$36 implements Runnable {

    final SectionFragment fragment;
    final SectionScrubber scrubber;

    SectionFragment$36(SectionFragment sectionFragment, SectionScrubber sectionScrubber) {
        fragment = sectionFragment;
        scrubber = sectionScrubber;
    }

    @Override
    public final void run() {
        scrubber.setPosition(0);
        fragment.setCurrentPageIndex(0);
        if (fragment.adManager != null) {
            int items = fragment.currentPageIndex;
            fragment.flipboardManager.runInBackground("SectionFragment:onLeftScrubberLabelClicked:runOnUIThreadAfterRender:run", new SectionFragment$36$1(this, items));
        }
    }
}
