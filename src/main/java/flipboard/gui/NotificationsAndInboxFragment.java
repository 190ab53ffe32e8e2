/*
 * Builds a notifications screen with sub-tabs. onCreateView inflates the tab layout and binds the
 * pager and tab strip through ButterKnife. It then hands one pager adapter to both, so pages and
 * tabs share a single source. onShow logs an entry usage event on each show and clears the
 * one-time unread-indicator preference.
 */
package flipboard.gui;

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
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;

public class NotificationsAndInboxFragment extends PageFragment {

    @Bind(R.id.notifications_sub_tab_pager) ViewPager pager;
    @Bind(R.id.notifications_sub_sliding_tabs) SlidingTabLayout slidingTabLayout;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notifications_sub_tabs, container, false);
        // Binding has to come before the pager and tab strip are used below; until then both
        // fields are null.
        ButterKnife.bind(this, view);

        NotificationsInboxPagerAdapter mPagerAdapter = new NotificationsInboxPagerAdapter(this, getChildFragmentManager());
        pager.setAdapter(mPagerAdapter);

        // The tab strip gets the same adapter instance as the pager, so tab titles and pages stay
        // in step.
        slidingTabLayout.setViewPager(1, pager, mPagerAdapter);

        slidingTabLayout.setSelectedIndicatorColors(0);
        return view;
    }

    @Override
    public final void onShow() {
        super.onShow();
        UsageEvent.create(UsageEvent$EventAction.enter, UsageEvent$EventCategory.general)
                .set(UsageEvent$CommonEventData.type, "notification_list")
                .submit();
        // The preference is written only while it is true, so once it is cleared, later shows make
        // no further writes.
        if (FlipboardManager.sharedInstance.prefs.getBoolean("pref_key_show_notifications_unread_indicator_once", false)) {
            FlipboardManager.sharedInstance.prefs.edit().putBoolean("pref_key_show_notifications_unread_indicator_once", false).apply();
        }
    }
}
