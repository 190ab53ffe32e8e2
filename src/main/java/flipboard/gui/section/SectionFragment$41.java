package flipboard.gui.section;

import flipboard.activities.FeedActivity;
import flipboard.service.ResultCallback2;
import flipboard.util.Log;
import flipboard.util.ShareUtil;

/**
 * Result callback whose success posts SectionFragment$41$1 to the UI thread; on failure it only
 * reads the share log reference.
 */
final class SectionFragment$41 implements ResultCallback2 {
    final SectionFragment fragment;

    SectionFragment$41(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void notifySuccess(Object result) {
        Log log = ShareUtil.log;
        // instanceof is false for a null activity, so a detached fragment skips the post.
        if (this.fragment.getActivity() instanceof FeedActivity) {
            this.fragment.flipboardManager.runOnUiThread(new SectionFragment$41$1(this));
        }
    }

    @Override
    public final void notifyFailure(String errorMessage) {
        Log log = ShareUtil.log;
    }
}
