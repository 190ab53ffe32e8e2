/*
 * Runnable that calls the fragment's refreshScrubber; it is posted to the UI thread when audio
 * becomes inactive.
 */
package flipboard.gui.section;

final class SectionFragment$50$2 implements Runnable {
    final SectionFragment$50 owner;

    SectionFragment$50$2(SectionFragment$50 outer) {
        this.owner = outer;
    }

    @Override
    public final void run() {
        this.owner.fragment.refreshScrubber();
    }
}
