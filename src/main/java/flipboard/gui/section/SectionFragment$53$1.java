/*
 * Inserts the enclosing download listener's ad into the section once this task runs on the UI
 * thread.
 */
package flipboard.gui.section;

final class SectionFragment$53$1 implements Runnable {

    SectionFragment$53$1(SectionFragment$53 task) {
        outer = task;
    }

    @Override
    public final void run() {
        outer.fragment.insertAd(outer.ad);
    }

    final SectionFragment$53 outer;
}
