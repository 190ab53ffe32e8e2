/*
 * Hosts the TOC sub-tabs as a ViewPager with a sliding tab strip. The adapter is built from the
 * child fragment manager and the topic-locale flag. Show and visibility events go to the adapter's
 * current child fragment only when that fragment's user-visible hint is set, so hidden tabs get
 * none.
 */
package flipboard.gui.toc;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.activities.PageFragment;
import flipboard.app.R;
import flipboard.gui.tabs.SlidingTabLayout;
import flipboard.gui.tabs.TabPagerAdapter;
import flipboard.service.FlipboardManager;

public class TocSubTabsFragment extends PageFragment {

    @Bind(R.id.toc_sub_tab_pager)
    ViewPager pager;

    @Bind(R.id.toc_sub_sliding_tabs)
    SlidingTabLayout slidingTabLayout;

    TabPagerAdapter adapter;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.toc_sub_tabs, viewGroup, false);
        // Views are bound before the pager and tab strip are used below.
        ButterKnife.bind(this, view);

        adapter = new TocTabPagerAdapter(getChildFragmentManager(), FlipboardManager.sharedInstance.isInTopicLocale());
        pager.setAdapter(adapter);
        slidingTabLayout.setViewPager(1, pager, adapter);
        // A transparent indicator color hides the selection bar under the active tab.
        slidingTabLayout.setSelectedIndicatorColors(Color.TRANSPARENT);
        return view;
    }

    @Override
    public final void onShow() {
        super.onShow();

        // Passes show events on to the current tab only if that tab is the visible one;
        // adapter is null before onCreateView.
        PageFragment currentFragment = (PageFragment) (adapter != null ? adapter.currentFragment : null);
        if (currentFragment != null) {
            if (currentFragment.getUserVisibleHint()) {
                currentFragment.onShow();
            }
        }
    }

    @Override
    public final void onVisibilityChanged(boolean visible) {
        // The current tab is skipped until onCreateView has built the adapter, and skipped when
        // its user-visible hint is off.
        PageFragment currentFragment = (PageFragment) (adapter != null ? adapter.currentFragment : null);
        if (currentFragment != null) {
            if (currentFragment.getUserVisibleHint()) {
                currentFragment.onVisibilityChanged(visible);
            }
        }
        // The child is notified before this fragment's own visibility handling runs.
        super.onVisibilityChanged(visible);
    }
}
