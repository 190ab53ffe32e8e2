/*
 * Receives the result of the cover reset started in EditMagazineFragment. On success it shows a
 * success toast with the done text over the fragment's activity.
 */
package flipboard.activities;

import flipboard.app.R;
import flipboard.gui.ImageToast;
import flipboard.service.ResultCallback2;
import flipboard.util.Log;
import flipboard.util.ShareUtil;

final class ResetCoverCallback implements ResultCallback2 {
    final EditMagazineFragment fragment;

    ResetCoverCallback(EditMagazineFragment editMagazineFragment) {
        fragment = editMagazineFragment;
    }

    @Override
    public final void notifySuccess(Object data) {
        Log log = ShareUtil.log;
        ImageToast.showSuccessToast(fragment.activity, fragment.activity.getString(R.string.done_button));
    }

    @Override
    public final void notifyFailure(String message) {
        Log log = ShareUtil.log;
    }
}
