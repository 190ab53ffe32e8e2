/*
 * Action that ignores its argument and shows an error toast with the upload-failed title string in
 * the fragment's activity.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.ImageToast;

import rx.functions.Action1;

final class SectionFragment$44 implements Action1 {
    final SectionFragment fragment;

    SectionFragment$44(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void call(Object o) {
        ImageToast.showErrorToast((FlipboardActivity) this.fragment.getActivity(), this.fragment.getString(R.string.compose_upload_failed_title));
    }
}
