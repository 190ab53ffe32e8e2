/*
 * Handles the delete-magazine confirmation built in EditMagazineFragment, whose negative button
 * carries the delete label. It unfollows the magazine's target. Only while the activity is resumed
 * does it set result code 1 and finish the activity.
 */
package flipboard.activities;

import flipboard.gui.dialog.ForwardingDialogCallbacks;
import flipboard.util.ShareUtil;

final class DeleteMagazineListener extends ForwardingDialogCallbacks {
    final EditMagazineFragment fragment;

    DeleteMagazineListener(EditMagazineFragment EditMagazineFragment) {
        super();
        fragment = EditMagazineFragment;
    }

    @Override
    public final void onNegative(android.support.v4.app.DialogFragment dialogFragment) {
        super.onNegative(dialogFragment);
        ShareUtil.unfollowMagazine(fragment.magazine.magazineTarget);
        if (fragment.activity.resumed) {
            fragment.activity.setResult(1);
            fragment.activity.finish();
        }
    }
}
