/*
 * Returns the fragment section's sidebar observable, which is fetched on each call rather than
 * when the function is built.
 */
package flipboard.gui.section;

final class SectionFragment$10 implements rx.functions.Func0 {
    final SectionFragment fragment;

    SectionFragment$10(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object call() {
        return this.fragment.section.getSidebarObservable();
    }
}
