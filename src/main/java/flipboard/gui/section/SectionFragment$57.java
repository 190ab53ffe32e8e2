/*
 * When the dialog is cancelled, sets the manager's current user to itself and clears both of the
 * fragment's refresh flags, pending and requested.
 */
package flipboard.gui.section;

import flipboard.gui.dialog.ForwardingDialogCallbacks;

final class SectionFragment$57 extends ForwardingDialogCallbacks {

    SectionFragment$57(SectionFragment section) {
        fragment = section;
    }

    @Override
    public final void onCancel(android.support.v4.app.DialogFragment dialog) {
        fragment.flipboardManager.setUser(fragment.flipboardManager.currentUser);
        fragment.pendingRefresh = false;
        fragment.refreshRequested = false;
    }

    final SectionFragment fragment;


}
