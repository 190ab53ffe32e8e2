/*
 * Shows a tabbed pager of suggested people to follow, one tab per service. onCreateView picks the
 * service list from the release flag and from whether READ_CONTACTS is granted, then starts an
 * empty fragment cache. It wires one SuggestedUsersAdapter to both the pager and the tab strip.
 * The adapter reads serviceIds and fragments straight from this fragment, so both are set before
 * the adapter is created.
 */
package flipboard.gui.section;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.BaseFragment;
import flipboard.app.R;
import flipboard.gui.tabs.SlidingTabLayout;
import flipboard.service.Flap$FollowListType;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;

import java.util.Arrays;
import java.util.List;

public final class SuggestedUsersFragment extends BaseFragment {
    /**
     * The per-position page cache filled by SuggestedUsersAdapter.getItem.
     */
    SparseArray<Fragment> fragments;
    List<String> serviceIds;
    /**
     * Zero until the first view is created, which is how the find-friends event is limited to one
     * per instance.
     */
    private long lastShownTime = 0;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (FlipboardManager.isChinaRelease) {
            // A result of 0 is PERMISSION_GRANTED, and only then is the contacts list type added
            // as a tab.
            if (getActivity().getPackageManager().checkPermission("android.permission.READ_CONTACTS", getActivity().getPackageName()) == 0) {
                this.serviceIds = Arrays.asList(new String[]{"flipboard", "weibo", Flap$FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL.name()});
            } else {
                this.serviceIds = Arrays.asList(new String[]{"flipboard", "weibo"});
            }
        } else if (getActivity().getPackageManager().checkPermission("android.permission.READ_CONTACTS", getActivity().getPackageName()) == 0) {
            this.serviceIds = Arrays.asList(new String[]{"flipboard", "facebook", "twitter", Flap$FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL.name(), "googleplus"});
        } else {
            this.serviceIds = Arrays.asList(new String[]{"flipboard", "facebook", "twitter", "googleplus"});
        }
        // The cache is replaced on each view creation, so pages from an earlier view are not
        // reused.
        this.fragments = new SparseArray<>();
        ViewGroup suggestedUsersFragment = (ViewGroup) inflater.inflate(R.layout.suggested_users, null);
        ViewPager pager = (ViewPager) suggestedUsersFragment.findViewById(R.id.suggested_users_pager);
        SuggestedUsersAdapter adapter = new SuggestedUsersAdapter(this, getChildFragmentManager());
        pager.setAdapter(adapter);
        ((SlidingTabLayout) suggestedUsersFragment.findViewById(R.id.suggested_users_tab_strip)).setViewPager(0, pager, adapter);
        // Example: the first onCreateView logs the event with the navFrom argument and stores the
        // elapsed time. A later onCreateView on the same instance finds a non-zero time and skips
        // logging.
        if (this.lastShownTime == 0) {
            UsageEvent.create(UsageEvent$EventAction.show_find_friends, UsageEvent$EventCategory.social).set(UsageEvent$CommonEventData.nav_from, getArguments().getString("navFrom")).submit();
        }
        this.lastShownTime = SystemClock.elapsedRealtime();
        return suggestedUsersFragment;
    }
}
