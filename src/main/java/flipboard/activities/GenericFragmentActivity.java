/*
 * Opens a fragment picked by a numeric type and hosts it under a toolbar. createIntent and
 * createSocialCardIntent build the Intent. onCreate reads the extras, sets the title, and asks
 * createFragment for the fragment. createFragment maps each type to a fragment, passing the extras
 * on as arguments where a fragment needs them. When no fragment comes back, the warning is logged
 * and the screen closes instead of showing an empty container. The chosen type is kept in a field
 * so getScreenName can report it.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.personal.AccountsFragment;
import flipboard.gui.section.EmptyMagazineFragment;
import flipboard.gui.section.MagazineGridFragment;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.section.SectionFragment$FLipHintType;
import flipboard.gui.section.SuggestedUsersFragment;
import flipboard.gui.section.UserListFragment;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.FlipboardNavigator;

/**
 * Shows one fragment under a toolbar titled with "fragment_title". "generic_fragment_type" picks
 * the fragment; the other extras are its arguments.
 */
public class GenericFragmentActivity extends FlipboardActivity {
    /**
     * Values 7 to 9 and 14 have no case in createFragment, so they fall to default, and the screen
     * closes as it does for type 0.
     */
    static final int TYPE_NOTIFICATIONS = 1;
    static final int TYPE_ACCOUNTS = 2;
    static final int TYPE_REQUEST_LOG = 3;
    static final int TYPE_FOLLOW_LIST = 4;
    static final int TYPE_FIND_PEOPLE = 5;
    static final int TYPE_SOCIAL_CARD = 6;
    static final int TYPE_SECTION_DETAILS = 10;
    static final int TYPE_TOPIC_PICKER = 11;
    static final int TYPE_EMPTY_MAGAZINE = 12;
    static final int TYPE_WEB_LOGIN = 13;
    static final int TYPE_LICENSES = 15;
    static final int TYPE_SECTION_FEED = 16;

    /**
     * Set in onCreate from the extras; it stays 0 when the extra is missing.
     */
    private int type;

    public static Intent createIntent(Context context, String title, int type) {
        Intent intent = new Intent(context, GenericFragmentActivity.class);
        intent.putExtra("generic_fragment_type", type);
        // A null title leaves the extra unset, and onCreate then keeps the toolbar's own title.
        if (title != null) {
            intent.putExtra("fragment_title", title);
        }
        return intent;
    }

    /** The social card of a notification item. */
    public static Intent createSocialCardIntent(Context context, String itemId) {
        // No title is passed, so the toolbar keeps its layout title. The item id is looked up
        // later in the notifications section.
        return createIntent(context, null, TYPE_SOCIAL_CARD).putExtra("extra_current_item", itemId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_fragment);
        // A bare Intent has no extras bundle; an empty one makes every lookup below return its
        // default, so type becomes 0.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        type = extras.getInt("generic_fragment_type", 0);
        FLToolbar toolbar = getToolbar();
        String title = extras.getString("fragment_title");
        if (title != null) {
            toolbar.setTitle(title);
        }
        // After recreation the fragment manager restores the fragment it added, so adding it again
        // would stack a second copy in the container.
        if (savedInstanceState == null) {
            Fragment fragment = createFragment(type, extras);
            if (fragment == null) {
                activitiesLog.warn("no fragment for generic fragment type %d", type);
                finish();
                return;
            }
            // The tag "generic_fragment" lets the restored fragment be found again by that name.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment, "generic_fragment")
                    .commit();
        }
    }

    private Fragment createFragment(int type, Bundle extras) {
        Fragment fragment;
        switch (type) {
            case TYPE_NOTIFICATIONS:
                return FlipboardNavigator.createNotificationsFragment();
            case TYPE_ACCOUNTS:
                return new AccountsFragment();
            case TYPE_REQUEST_LOG:
                return new flipboard.gui.requestlog.TopicPickerFragment();
            case TYPE_FOLLOW_LIST:
                fragment = new UserListFragment();
                // The whole extras bundle becomes the fragment's arguments, including
                // "generic_fragment_type" and "fragment_title".
                fragment.setArguments(extras);
                return fragment;
            case TYPE_FIND_PEOPLE:
                fragment = new SuggestedUsersFragment();
                fragment.setArguments(extras);
                return fragment;
            case TYPE_SOCIAL_CARD: {
                // Notification items live in the user's notifications section.
                Section section = manager.currentUser.getNotificationsSection();
                FeedItem item = section != null ? section.findItem(extras.getString("extra_current_item")) : null;
                // An id that is absent or not found in the section returns null, which onCreate
                // logs before finishing.
                if (item == null) {
                    return null;
                }
                SocialCardFragment socialCard = new SocialCardFragment();
                // A notification about an item (a comment on it, a flip of it) shows that item.
                socialCard.setFeedItem(item.referredByItems != null && !item.referredByItems.isEmpty() ? item.referredByItems.get(0) : item);
                socialCard.mSection = section;
                return socialCard;
            }
            case TYPE_SECTION_DETAILS:
                // A profile's details are its magazines; any other section's are its items.
                if (!manager.currentUser.getOrCreateSection(extras.getString("extra_section_id")).isProfile()) {
                    // Recursion with the same extras: a non-profile section id opens the
                    // TYPE_SECTION_FEED case below.
                    return createFragment(TYPE_SECTION_FEED, extras);
                }
                return MagazineGridFragment.newInstance(extras.getString("extra_section_id"), extras.getString("extra_nav_from"));
            case TYPE_TOPIC_PICKER:
                return TopicPickerFragment.newInstance(true, extras.getString("extra_nav_from"));
            case TYPE_EMPTY_MAGAZINE:
                return new EmptyMagazineFragment();
            case TYPE_WEB_LOGIN:
                return FlipboardAuthenticatorFragment.newInstance((Uri) extras.getParcelable("extra_token_uri"));
            case TYPE_LICENSES:
                return new LicensesFragment();
            case TYPE_SECTION_FEED:
                // The section feed is opened with hint type none, -1 and null for the remaining
                // options, and only "extra_section_id" is taken from the extras.
                return SectionFragment.newInstance(extras.getString("extra_section_id"), false, false,
                        SectionFragment$FLipHintType.none, -1, null);
            default:
                return null;
        }
    }

    @Override
    public String getScreenName() {
        // For example, type 4 reports "generic_fragment_4", and a missing type reports
        // "generic_fragment_0".
        return "generic_fragment_" + type;
    }
}
