/*
 * Handles the buttons of the account-required invite dialog. The positive button opens account
 * creation with the invite's string form and the "invite" marker. The negative button closes the
 * activity, but only when the section has no items to show.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.ForwardingDialogCallbacks;
import flipboard.util.FlipboardNavigator;

final class SectionFragment$61$1 extends ForwardingDialogCallbacks {

    SectionFragment$61$1(SectionFragment$61 info, FlipboardActivity flipboardActivity) {
        outer = info;
        activity = flipboardActivity;
    }

    @Override
    public final void onNegative(android.support.v4.app.DialogFragment dialog) {
        if(!outer.fragment.section.hasItems())
            activity.finish();
    }

    @Override
    public final void onPositive(android.support.v4.app.DialogFragment dialog) {
        FlipboardNavigator.openCreateAccount(activity, false, outer.invite.toString(), "invite", 7737);
    }

    final SectionFragment$61 outer;
    final FlipboardActivity activity;


}
