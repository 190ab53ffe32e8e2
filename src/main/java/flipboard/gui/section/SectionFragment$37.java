/*
 * Jumps to the captured page index by moving both the scrubber and the fragment's current index
 * there, then records the page with the ad manager in the background.
 */
package flipboard.gui.section;

final class SectionFragment$37 implements Runnable {
    final SectionFragment fragment;
    final SectionScrubber scrubber;
    final int count;

    SectionFragment$37(SectionFragment sectionFragment, SectionScrubber sectionScrubber, int i) {
        this.fragment = sectionFragment;
        this.scrubber = sectionScrubber;
        this.count = i;
    }

    @Override
    public final void run() {
        this.scrubber.setPosition(this.count);
        this.fragment.setCurrentPageIndex(this.count);
        if (this.fragment.adManager != null) {
            // The index is read back after setCurrentPageIndex, so the recorded page is the one
            // that method stored.
            int i = this.fragment.currentPageIndex;
            this.fragment.flipboardManager.runInBackground("SectionFragment:onRightScrubberLabelClicked:runOnUIThreadAfterRender:run", new SectionFragment$37$1(this, i));
        }
    }
}
