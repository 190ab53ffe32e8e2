/*
 * Shows the captured dialog with the tag accept_invite through the activity's support fragment
 * manager, but only while the activity is resumed; otherwise the dialog is dropped.
 */
package flipboard.gui.section;

import flipboard.gui.dialog.BaseDialogFragment;

final class SectionFragment$5$3 implements Runnable {
    final SectionFragment$5 owner;
    final BaseDialogFragment dialog;

    SectionFragment$5$3(SectionFragment$5 outer, BaseDialogFragment baseDialog) {
        this.owner = outer;
        this.dialog = baseDialog;
    }

    @Override
    public final void run() {
        if (this.owner.activity.resumed) {
            this.dialog.show(this.owner.activity.getSupportFragmentManager(), "accept_invite");
        }

    }
}
