/*
 * Runnable that calls the fragment's insertProfileGroup when it runs.
 */
package flipboard.gui.section;

final class SectionFragment$4 implements Runnable {
    final SectionFragment fragment;

    SectionFragment$4(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void run() {
        this.fragment.insertProfileGroup();
    }
}
