/*
 * Pager adapter with two fixed tabs, notifications at position 0 and the inbox at position 1, each
 * built as a new fragment when requested.
 */
package flipboard.gui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import flipboard.activities.BaseFragment;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.flipchat.InboxFragment;
import flipboard.gui.personal.NotificationsFragment;
import flipboard.gui.tabs.TabPagerAdapter;

final class NotificationsInboxPagerAdapter extends TabPagerAdapter {
    final NotificationsAndInboxFragment fragment;

    public NotificationsInboxPagerAdapter(NotificationsAndInboxFragment fragment, FragmentManager fm) {
        super(fm);
        this.fragment = fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = null;
        // Positions other than 0 and 1 get a null title.
        switch (position) {
            case 0:
                title = FlipboardApplication.instance.getResources()
                        .getString(R.string.content_guide_notifications_section_display_name);
                break;
            case 1:
                title = FlipboardApplication.instance.getResources()
                        .getString(R.string.inbox);
                break;
        }
        return title;
    }

    @Override
    public int getItemType(int position) {
        // Every page reports item type 0.
        return 0;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment = null;
        // A new fragment is created on each call; positions outside 0 and 1 return null.
        switch (position) {
            case 0:
                fragment = new NotificationsFragment();
                break;
            case 1:
                fragment = new InboxFragment();
                break;

        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Matches the two positions handled by getPageTitle and getItem.
        return 2;
    }
}
