/*
 * Supplies the pages of the suggested-users pager, one per entry in the owning fragment's
 * serviceIds list. Pages are created lazily and cached by position in the owner's fragments array,
 * so each page is built once per owner view. Each page is a UserListFragment whose arguments carry
 * the owner's uid. They also carry either the contacts list type, or the generic
 * suggested-followers type plus the service id.
 */
package flipboard.gui.section;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import flipboard.app.R;
import flipboard.gui.tabs.TabPagerAdapter;
import flipboard.service.Flap$FollowListType;

final class SuggestedUsersAdapter extends TabPagerAdapter {
    final SuggestedUsersFragment owner;

    SuggestedUsersAdapter(SuggestedUsersFragment suggestedUsersFragment, android.support.v4.app.FragmentManager fragmentManager) {
        super(fragmentManager);
        this.owner = suggestedUsersFragment;
    }

    @Override
    public final Fragment getItem(int position) {
        // SparseArray.get returns null for a position not yet cached, which triggers creation
        // below.
        Fragment fragment = (Fragment) this.owner.fragments.get(position);
        if (fragment != null) {
            return fragment;
        }
        fragment = new UserListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uid", this.owner.getArguments().getString("uid"));
        String serviceId = (String) this.owner.serviceIds.get(position);
        // The contacts entry is a list type name, not a service, so its page gets no serviceId
        // argument.
        if (serviceId.equals(Flap$FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL.name())) {
            bundle.putString("listType", Flap$FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL.name());
        } else {
            bundle.putString("listType", Flap$FollowListType.SUGGESTED_FOLLOWERS.name());
            bundle.putString("serviceId", serviceId);
        }
        fragment.setArguments(bundle);
        this.owner.fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public final int getCount() {
        return this.owner.serviceIds.size();
    }

    /**
     * Maps the service id at this position to its tab icon; an id with no match returns 0.
     */
    @Override
    public final int getPageIcon(int position) {
        String serviceId = (String) this.owner.serviceIds.get(position);
        if ("flipboard".equals(serviceId)) {
            return R.drawable.find_friends_flipboard;
        }
        if ("facebook".equals(serviceId)) {
            return R.drawable.find_friends_fb;
        }
        if ("twitter".equals(serviceId)) {
            return R.drawable.find_friends_twitter;
        }
        if (Flap$FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL.name().equals(serviceId)) {
            return R.drawable.find_friends_contacts;
        }
        if ("googleplus".equals(serviceId)) {
            return R.drawable.find_friends_google;
        }
        if ("weibo".equals(serviceId)) {
            return R.drawable.find_friends_weibo;
        }
        return 0;
    }
}
