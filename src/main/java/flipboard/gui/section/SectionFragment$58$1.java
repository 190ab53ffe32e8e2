/*
 * Handles the result of removing a contributor from a magazine. On success it refetches the user's
 * magazines, then either refetches the section if the magazine is still visible or closes the
 * activity. On failure it shows a try-again toast. The activity is closed or shown a toast only
 * while it exists and is resumed.
 */
package flipboard.gui.section;

import android.os.Bundle;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.ImageToast;
import flipboard.service.FlipboardManager;
import flipboard.service.ResultObserver;
import flipboard.util.Callback2;

final class SectionFragment$58$1 implements ResultObserver {

    SectionFragment$58$1(SectionFragment$58 info) {
        outer = info;
    }

    @Override
    public final void notifySuccess(Object result) {
        FlipboardManager.sharedInstance.currentUser.fetchMagazines();
        if(outer.magazine.isMagazineVisible())
        {
            outer.fragment.section.fetchItems(true, (Callback2) null, (Bundle) null);
        } else {
            FlipboardActivity activity = (FlipboardActivity) outer.fragment.getActivity();
            if(activity != null && activity.resumed)
                FlipboardManager.sharedInstance.runOnUiThread(new SectionFragment$58$1$1(this, activity));
        }
    }

    @Override
    public final void notifyFailure(String s)
    {
        FlipboardActivity flipboardActivity = (FlipboardActivity) outer.fragment.getActivity();
        if(flipboardActivity != null && flipboardActivity.resumed)
            ImageToast.showErrorToast(flipboardActivity, flipboardActivity.getString(R.string.please_try_again_later));
    }

    final SectionFragment$58 outer;


}
