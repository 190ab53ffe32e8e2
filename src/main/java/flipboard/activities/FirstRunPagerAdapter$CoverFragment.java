/*
 * Supplies the view for page 0 of the first-run pager, and decides between the two views each time
 * the view is created.
 */
package flipboard.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.gui.firstrun.ScrollingTagCloud;
import flipboard.service.FlipboardManager;

/**
 * Page 0 of the first-run pager.
 */
public class FirstRunPagerAdapter$CoverFragment extends Fragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On first launch the page is a scrolling tag cloud; otherwise the
        // activity supplies its announcement view.
        if (FlipboardManager.sharedInstance.isFirstLaunch()) {
            return new ScrollingTagCloud(container.getContext());
        }
        // Casts the host to FirstRunActivity, so this fragment works only inside that activity;
        // any other host throws a ClassCastException.
        return ((FirstRunActivity) getActivity()).createAnnouncementView(inflater);
    }
}
