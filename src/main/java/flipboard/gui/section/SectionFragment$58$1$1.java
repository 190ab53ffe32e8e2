/*
 * Finishes the activity captured at construction. The caller checks first that the activity exists
 * and is resumed, and posts this task to the UI thread.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;

final class SectionFragment$58$1$1 implements Runnable {

    SectionFragment$58$1$1(SectionFragment$58$1 callback, FlipboardActivity flipboardActivity) {
        outer = callback;
        activity = flipboardActivity;
    }

    @Override
    public final void run()
    {
        activity.finish();
    }

    final SectionFragment$58$1 outer;
    final FlipboardActivity activity;


}
