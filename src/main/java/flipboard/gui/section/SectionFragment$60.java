/*
 * Calls the fragment's dismissFetchProgress when run, so the call can be posted as a task.
 */
package flipboard.gui.section;

final class SectionFragment$60 implements Runnable {

    SectionFragment$60(SectionFragment section) {
        fragment = section;
    }

    @Override
    public final void run() {
        fragment.dismissFetchProgress();
    }

    final SectionFragment fragment;
}
