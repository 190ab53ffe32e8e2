/*
 * Adapts a UserListFragment's list of FeedSectionLink entries to a sticky-header list view. Rows
 * come straight from the fragment's items, and one extra loading row is appended while the
 * fragment reports hasMore. Each position maps to one of three view types: a user row with avatar,
 * name, badge and follow button, a follower count line for links whose subhead is the marker
 * "magazineFollowerCount", or the loading row. Headers group rows by the hash of each link's
 * subhead, and their text is chosen from the fragment's follow list type.
 */
package flipboard.gui.section;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.FollowButton;
import flipboard.gui.TextDisplay;
import flipboard.gui.UsernameTextView;
import flipboard.model.ConfigService;
import flipboard.model.FeedSectionLink;
import flipboard.service.Flap;
import flipboard.service.Flap$FollowListType;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;
import flipboard.toolbox.StringUtil;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

final class FollowListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    /**
     * Horizontal and vertical padding for the header title, read once from resources when the
     * adapter is built.
     */
    private final int marginPx = FlipboardManager.sharedInstance.appContext.getResources().getDimensionPixelSize(R.dimen.container_margin);
    /**
     * Source of all row and header data; the adapter keeps no copy, so each call reads the
     * fragment's current items, hasMore, counts and ids.
     */
    final UserListFragment fragment;
    private final int smallMarginPx = FlipboardManager.sharedInstance.appContext.getResources().getDimensionPixelSize(R.dimen.container_margin_small);

    FollowListAdapter(UserListFragment userListFragment) {
        this.fragment = userListFragment;
    }

    @Override // android.widget.Adapter
    public final Object getItem(int i) {
        return getLinkAt(i);
    }

    @Override // android.widget.Adapter
    public final int getCount() {
        // With 10 items and hasMore set, the count is 11 and position 10 is the loading row.
        return this.fragment.items.size() + (this.fragment.hasMore ? 1 : 0);
    }

    /**
     * Returns null for any position past the items, which is the loading row.
     */
    private FeedSectionLink getLinkAt(int i) {
        if (i < this.fragment.items.size()) {
            return this.fragment.items.get(i);
        }
        return null;
    }

    @Override // android.widget.Adapter
    public final long getItemId(int i) {
        return (long) i;
    }

    @Override // android.widget.BaseAdapter, android.widget.Adapter
    public final int getViewTypeCount() {
        // Three types: 0 user row, 1 loading row, 2 follower count line; getItemViewType returns
        // only these values.
        return 3;
    }

    @Override // android.widget.BaseAdapter, android.widget.Adapter
    public final int getItemViewType(int i) {
        if (i < this.fragment.items.size()) {
            // A link carrying the marker subhead is drawn as a follower count line rather than as
            // a user.
            return "magazineFollowerCount".equals(getLinkAt(i).subhead) ? 2 : 0;
        }
        return 1;
    }

    @Override // android.widget.BaseAdapter, android.widget.ListAdapter
    public final boolean isEnabled(int i) {
        // Only the loading row is not clickable.
        return i < this.fragment.items.size();
    }

    @Override // android.widget.Adapter
    public final View getView(int i, View view, ViewGroup viewGroup) {
        View view2;
        View inflate;
        UserRowHolder userRowHolder;
        int itemViewType = getItemViewType(i);
        if (itemViewType == 0) {
            // New rows get a holder caching their child views, kept as the tag so recycled rows
            // skip the lookups.
            if (view == null) {
                View inflate2 = View.inflate(viewGroup.getContext(), R.layout.user_row, null);
                ((FLImageView) inflate2.findViewById(R.id.avatar_image)).setPlaceholder(android.support.v4.content.res.ResourcesCompat.getDrawable(viewGroup.getResources(), R.drawable.avatar_default, null));
                UserRowHolder userRowHolder2 = new UserRowHolder();
                userRowHolder2.usernameView = (UsernameTextView) inflate2.findViewById(R.id.title);
                userRowHolder2.badgeView = (TextDisplay) inflate2.findViewById(R.id.description);
                userRowHolder2.avatarView = (FLImageView) inflate2.findViewById(R.id.avatar_image);
                userRowHolder2.container = (ViewGroup) inflate2.findViewById(R.id.button_container);
                userRowHolder2.followButton = (FollowButton) inflate2.findViewById(R.id.follow_button);
                userRowHolder2.followButton.setInverted(false);
                // Tapping the button area clicks whichever follow state button is shown
                userRowHolder2.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        FollowButton followButton = userRowHolder2.followButton;
                        // Visibility 0 is View.VISIBLE; if neither child is visible the tap does
                        // nothing.
                        if (followButton.followText.getVisibility() == 0) {
                            followButton.followText.performClick();
                        } else if (followButton.followingIcon.getVisibility() == 0) {
                            followButton.followingIcon.performClick();
                        }
                    }
                });
                inflate2.setTag(userRowHolder2);
                inflate = inflate2;
                userRowHolder = userRowHolder2;
            } else {
                // Recycled row: the avatar is reset so the previous user's image is not shown
                // while the new one loads.
                userRowHolder = (UserRowHolder) view.getTag();
                userRowHolder.avatarView.reset();
                inflate = view;
            }
            FeedSectionLink linkAt = getLinkAt(i);
            UserListFragment userListFragment = this.fragment;
            userRowHolder.usernameView.setText(linkAt.title);
            userRowHolder.usernameView.setVerifiedType(linkAt.verifiedType);
            // Visibility 8 is View.GONE, so an empty description takes no space in the row.
            if (!StringUtil.isEmpty(linkAt.description)) {
                userRowHolder.badgeView.setVisibility(0);
                userRowHolder.badgeView.setText(linkAt.description);
            } else {
                userRowHolder.badgeView.setVisibility(8);
            }
            userRowHolder.avatarView.setImage(linkAt.image);
            userRowHolder.followButton.setSectionLink(linkAt);
            // The follow button is given the fragment's usageListName as the source it reports.
            userRowHolder.followButton.setFrom(userListFragment.usageListName);
            view2 = inflate;
        } else if (itemViewType == 2) {
            View inflate3 = view == null ? View.inflate(viewGroup.getContext(), R.layout.user_row_follower_count, null) : view;
            ((TextView) inflate3).setText(this.fragment.userId.equals(FlipboardManager.sharedInstance.currentUser.uid) ? this.fragment.otherFollowerCount == 1 ? FlipboardApplication.instance.getString(R.string.follower_list_magazine_my_followers_singular) : Format.format(FlipboardApplication.instance.getString(R.string.follower_list_magazine_my_followers_plural_format), Integer.valueOf(this.fragment.otherFollowerCount)) : this.fragment.otherFollowerCount == 1 ? Format.format(FlipboardApplication.instance.getString(R.string.follower_list_magazine_other_followers_singular_format), this.fragment.userFullName) : Format.format(FlipboardApplication.instance.getString(R.string.follower_list_magazine_other_followers_plural_format), Integer.valueOf(this.fragment.otherFollowerCount), this.fragment.userFullName));
            view2 = inflate3;
        } else {
            // Loading row has no per-position content, so a recycled view is returned unchanged.
            view2 = view == null ? View.inflate(viewGroup.getContext(), R.layout.content_drawer_row_loading, null) : view;
        }
        return view2;
    }

    @Override // se.emilsjolander.stickylistheaders.StickyListHeadersAdapter
    public final View getHeaderView(int i, View view, ViewGroup viewGroup) {
        TextViewHolder textViewHolder;
        // Header views cache their title in a holder; padding is set only once, when the view is
        // first inflated.
        if (view == null) {
            textViewHolder = new TextViewHolder();
            view = View.inflate(viewGroup.getContext(), R.layout.sticky_content_drawer_row_header, null);
            textViewHolder.textView = (FLTextView) view.findViewById(R.id.title);
            textViewHolder.textView.setPadding(this.marginPx, this.smallMarginPx, this.marginPx, this.smallMarginPx);
            view.setTag(textViewHolder);
        } else {
            textViewHolder = (TextViewHolder) view.getTag();
        }
        // For the flipboard service, suggested followers use the link's subhead as header text,
        // falling back to a generic suggested-friends title; other services are named through
        // their ConfigService display name.
        if (this.fragment.followListType == Flap$FollowListType.SUGGESTED_FOLLOWERS) {
            ConfigService configService = FlipboardManager.sharedInstance.getConfigService(this.fragment.serviceId);
            if ("flipboard".equals(this.fragment.serviceId)) {
                if (getLinkAt(i) == null || getLinkAt(i).subhead == null) {
                    textViewHolder.textView.setText(FlipboardApplication.instance.getString(R.string.find_friends_suggested_friends_header));
                } else {
                    textViewHolder.textView.setText(getLinkAt(i).subhead);
                }
            } else {
                textViewHolder.textView.setText(Format.format(FlipboardApplication.instance.getString(R.string.find_friends_social_network_results_header_format), configService.displayName()));
            }
        } else if (this.fragment.followListType == Flap$FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL) {
            textViewHolder.textView.setText(FlipboardApplication.instance.getString(R.string.find_friends_address_book_results_header));
        } else if (this.fragment.followListType == Flap$FollowListType.FOLLOWING) {
            textViewHolder.textView.setText(FlipboardApplication.instance.getString(R.string.following_title));
        } else if (this.fragment.followListType == Flap$FollowListType.FOLLOWERS) {
            // Followers lists have two groups: the one keyed by the marker subhead gets the
            // magazine follower title, and any other gets the profile title formatted with
            // authorFollowerCount.
            textViewHolder.textView.setText(getHeaderId(i) == "magazineFollowerCount".hashCode() ? FlipboardApplication.instance.getString(R.string.follower_list_magazine) : Format.format(FlipboardApplication.instance.getString(R.string.follower_list_profile_format), Integer.valueOf(this.fragment.authorFollowerCount)));
        }
        return view;
    }

    @Override // se.emilsjolander.stickylistheaders.StickyListHeadersAdapter
    public final long getHeaderId(int i) {
        FeedSectionLink linkAt = getLinkAt(i);
        // Consecutive links with the same subhead share one sticky header; links without a subhead
        // and the loading row all map to 0.
        return (linkAt == null || linkAt.subhead == null) ? 0 : (long) linkAt.subhead.hashCode();
    }
}
