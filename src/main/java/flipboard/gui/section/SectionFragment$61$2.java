/*
 * Shows the invite dialog on the activity's support fragment manager under a fixed tag.
 * SectionFragment$61 posts this task to the UI thread once the dialog and its callback are set up.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.BaseDialogFragment;

final class SectionFragment$61$2 implements Runnable {

    SectionFragment$61$2(SectionFragment$61 info, BaseDialogFragment dialogFragment, FlipboardActivity flipboardActivity) {
        outer = info;
        dialog = dialogFragment;
        activity = flipboardActivity;
    }

    @Override
    public final void run() {
        dialog.show(activity.getSupportFragmentManager(), "create_for_invite");
    }

    final SectionFragment$61 outer;
    final BaseDialogFragment dialog;
    final FlipboardActivity activity;


}
