/*
 * Supplies the five pages of a tabbed pager, with an icon, a title and an unread badge count for
 * each page, all chosen by position. getItem builds a new page fragment on each call, and the
 * other methods map positions to resources or counts. The position-to-tab mapping is repeated in
 * getItem, getPageIcon, getPageTitle and getUnreadCount, so those switches and getCount must
 * change together when tabs are added or reordered.
 */
package flipboard.gui.personal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import flipboard.activities.PageFragment;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.discovery.DiscoveryFragment;
import flipboard.gui.section.ProfileFragmentScrolling;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.section.SectionFragment$FLipHintType;
import flipboard.gui.tabs.TabPagerAdapter;
import flipboard.gui.toc.TocSubTabsFragment;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$SectionNavFrom;
import flipboard.util.FlipboardNavigator;

public final class PersonalTabsAdapter extends TabPagerAdapter<PageFragment> {
    public PersonalTabsAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public final int getCount() {
        // The five positions are 0 to 4, the ones handled by getItem and the other switches;
        // changing this count means adding a case to each switch.
        return 5;
    }

    @Override
    public final Fragment getItem(int position) {
        PageFragment fragment;
        switch (position) {
            case 0:
                Section section;
                // When the topic-feed preference is on, every call creates a new Section for a
                // fixed remote id and registers it with the current user; otherwise the user's
                // existing cover stories section is used.
                if (FlipboardManager.sharedInstance.prefs.getBoolean("settings_topic_feed", false)) {
                    section = new Section("auth/flipboard/flirt/tmix", null, null, null, false);
                    FlipboardManager.sharedInstance.currentUser.addSection(section, null);
                } else {
                    section = FlipboardManager.sharedInstance.currentUser.coverStoriesSection;
                }
                // A one-entry Bundle records that navigation came from startup, and it is passed
                // through to the section fragment.
                Bundle args = new Bundle(1);
                args.putString("source", UsageEvent$SectionNavFrom.startup.toString());
                // The fifth argument is -1 when the section has no pageKey and 1 otherwise. The
                // fragment is opened by the section's remote id rather than by the Section object.
                fragment = SectionFragment.newInstance(section.tocSection.remoteid, false, false, SectionFragment$FLipHintType.none, section.pageKey == null ? -1 : 1, args);
                break;
            case 1:
                fragment = new TocSubTabsFragment();
                break;
            case 2:
                fragment = new DiscoveryFragment();
                break;
            case 3:
                fragment = FlipboardNavigator.createNotificationsFragment();
                break;
            case 4:
                fragment = ProfileFragmentScrolling.newInstance();
                break;
            default:
                // Positions outside 0 to 4 cannot happen while getCount() returns 5.
                throw new IllegalStateException("Trying to create fragment for invalid position: " + position);
        }
        return fragment;
    }

    @Override // flipboard.gui.tabs.TabPagerAdapter
    public final int getPageIcon(int position) {
        switch (position) {
            case 0:
                return R.drawable.tabbar_home;
            case 1:
                return R.drawable.tabbar_following;
            case 2:
                return R.drawable.tabbar_search;
            case 3:
                return R.drawable.tabbar_notifications;
            case 4:
                return R.drawable.tabbar_profile;
            default:
                // An unknown position gives -1 rather than a drawable id; getPageTitle likewise
                // gives null.
                return -1;
        }
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                // This label follows the same preference as case 0 in getItem(int), so the title matches
                // the fragment that was created.
                return !FlipboardManager.sharedInstance.prefs.getBoolean("settings_topic_feed", false) ? FlipboardApplication.instance.getResources().getString(R.string.cover_stories_section_name) : "Topic Feed";
            case 1:
                return "Following";
            case 2:
                return "Search";
            case 3:
                return FlipboardApplication.instance.getResources().getString(R.string.content_guide_notifications_section_display_name);
            case 4:
                return FlipboardApplication.instance.getResources().getString(R.string.profile);
            default:
                return null;
        }
    }

    @Override // flipboard.gui.tabs.TabPagerAdapter
    public final int getUnreadCount(int position) {
        switch (position) {
            case 2:
                // The search tab shows a badge of 1 while the discovery-unread preference is true,
                // and none otherwise. Only this tab and the notifications tab report counts.
                return FlipboardManager.sharedInstance.prefs.getBoolean("pref_key_show_discovery_unread_indicator_once", false) ? 1 : 0;
            case 3:
                return FlipboardManager.sharedInstance.currentUser.unreadNotificationCount;
            default:
                return 0;
        }
    }
}
