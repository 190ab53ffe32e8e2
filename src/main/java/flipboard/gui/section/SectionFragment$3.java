/*
 * Replaces the fragment's cover group when run; SectionFragment$23 posts it on
 * CONTRIBUTORS_CHANGED.
 */
package flipboard.gui.section;

final class SectionFragment$3 implements Runnable {
    final SectionFragment fragment;

    SectionFragment$3(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        this.fragment.replaceCoverGroup();
    }
}
