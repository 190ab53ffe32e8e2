/*
 * Static helpers that turn navigation requests into Intents and start the matching screen. Many
 * screens share GenericFragmentActivity, which picks the fragment from an integer
 * generic_fragment_type extra and reads further string extras. Other screens have their own
 * activities. Home, search and favorites take different routes on phones and tablets, decided
 * through FlipboardApplication.instance. Section-opening calls go through openSectionById into
 * openSectionWithSource, which reuses or registers the Section on
 * FlipboardManager.sharedInstance.currentUser before launching it.
 */
package flipboard.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;

import flipboard.activities.ActivityResultListener;
import flipboard.activities.ContentDrawerTabletActivity;
import flipboard.activities.CreateAccountActivity;
import flipboard.activities.CreateMagazineActivity;
import flipboard.activities.DetailActivityStayOnRotation;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.LaunchActivity;
import flipboard.activities.MainActivity;
import flipboard.activities.PageFragment;
import flipboard.activities.SearchTabletActivity;
import flipboard.activities.ServiceListActivity;
import flipboard.activities.SettingsActivity;
import flipboard.activities.TOCActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.NotificationsAndInboxFragment;
import flipboard.gui.personal.NotificationsAndSharedWithYouFragment;
import flipboard.model.ConfigService;
import flipboard.model.Magazine;
import flipboard.service.Flap;
import flipboard.service.Flap$FollowListType;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.StringUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;

public final class FlipboardNavigator {
    public static void openProfile(Context context, String userId, String navFrom) {
        Intent myIntent = new Intent(context, GenericFragmentActivity.class);
        Bundle args = new Bundle();
        // Fragment type 5 with uid and navFrom. The values are bundled first and then copied onto
        // the intent in one putExtras call.
        args.putInt("generic_fragment_type", 5);
        args.putString("uid", userId);
        args.putString("navFrom", navFrom);
        myIntent.putExtras(args);
        context.startActivity(myIntent);
    }

    public static void openSectionWithSource(FlipboardActivity activity, Section section, String source) {
        Bundle args = new Bundle();
        // Only a non-empty source is passed on, so a null or "" source leaves the extra out
        // entirely rather than storing an empty value.
        if (!StringUtil.isEmpty(source)) {
            args.putString("source", source);
        }

        final String sectionId = section.tocSection.remoteid;
        // The current user may not hold a section with this remote id yet. In that case the
        // section is added as a hidden one before launch. A section the user already holds is left
        // untouched.
        if (FlipboardManager.sharedInstance.currentUser.getSectionByRemoteId(sectionId) == null) {
            FlipboardManager.sharedInstance.currentUser.addHiddenSection(section);
        }
        // The Section builds its own launch intent, so which activity opens is decided by the
        // section, not here.
        Intent intent = section.createLaunchIntent(activity, args);
        activity.startActivity(intent);
    }

    public static void openSectionById(FlipboardActivity activity, String remoteId,
                                  String title, String service, String sectionImage, String navFrom) {

        // Reusing the user's existing Section keeps its state. A new Section from the passed
        // fields is built only when no section matches the remote id.
        Section section = FlipboardManager.sharedInstance.currentUser.getSectionByRemoteId(remoteId);

        if (section == null) {
            section = new Section(remoteId, title, service, sectionImage, false);
        }

        openSectionWithSource(activity, section, navFrom);
    }

    public static void openLikes(FlipboardActivity activity, String userId, String navFrom) {
        // The remote id is the likes prefix plus the user id, e.g. userId "42" gives
        // "flipboard/curator/likes/42". Service and image are null, and the title is the fixed
        // "Likes".
        openSectionById(activity, "flipboard/curator/likes/" + userId, "Likes", null, null, navFrom);
    }

    public static void openFollowers(Context context, String userId, String userFullName, int totalFollowersCount) {
        Intent intent = new Intent(context, GenericFragmentActivity.class);
        intent.putExtra("launched_by_flipboard_activity", true);
        intent.putExtra("generic_fragment_type", 4);
        // The list type travels as the enum constant's name string, not as the enum itself.
        intent.putExtra("listType", Flap$FollowListType.FOLLOWERS.name());
        intent.putExtra("totalFollowersCount", totalFollowersCount);
        intent.putExtra("uid", userId);
        intent.putExtra("userFullName", userFullName);
        context.startActivity(intent);
    }

    public static void openSectionDetails(Context context, Section section, String navFrom) {
        Intent intent = new Intent(context, GenericFragmentActivity.class);
        // Type 10 shows section details, keyed by the section's remote id, with its title as the
        // fragment title.
        intent.putExtra("generic_fragment_type", 10);
        intent.putExtra("fragment_title", section.getTitle());
        intent.putExtra("extra_section_id", section.tocSection.remoteid);
        intent.putExtra("extra_nav_from", navFrom);
        context.startActivity(intent);
    }

    public static void openMagazine(FlipboardActivity activity, Magazine magazine, String navFrom) {
        // A dummy magazine has no section to open. It gets the type 12 fragment titled with the
        // magazine title, and navFrom is not passed on.
        if (magazine.isDummyMagazine) {
            String sectionName = magazine.title;
            Intent intent = new Intent(activity, GenericFragmentActivity.class);
            intent.putExtra("generic_fragment_type", 12);
            intent.putExtra("fragment_title", sectionName);
            activity.startActivity(intent);
        } else {
            String magRemoteId = magazine.remoteid;
            String magTitle = magazine.title;
            String magService = magazine.service;
            String sectionImage = magazine.imageURL;
            // A real magazine is opened as a section from its remote id, title, service and image
            // URL, reusing the user's section when one exists.
            openSectionById(activity, magRemoteId, magTitle, magService, sectionImage, navFrom);
        }
    }

    public static void openCreateMagazine(FlipboardActivity activity, String navFrom, boolean inEducation, String image,
                                     String imageUrl, int requestCode, ActivityResultListener resultHandler) {
        // The tap_create usage event is submitted before the activity starts, so it is counted
        // even if the screen is left at once.
        UsageEvent event = UsageEvent.create(UsageEvent$EventAction.tap_create, UsageEvent$EventCategory.magazine);
        event.set(UsageEvent$CommonEventData.nav_from, navFrom);
        event.submit();
        Intent intent = new Intent(activity, CreateMagazineActivity.class);
        intent.putExtra("navFrom", navFrom);
        // Image JSON and image URL are optional extras, added only when non-null.
        if (image != null) {
            intent.putExtra("extra_image_json", image);
        }
        if (imageUrl != null) {
            intent.putExtra("extra_image_url", imageUrl);
        }
        intent.putExtra("in_education_flow", inEducation);
        // A negative requestCode means no result is expected, and resultHandler is then ignored.
        // Zero or more starts the activity with a callback for the result.
        if (requestCode < 0) {
            // No need to wait for results.  Just start the activity.
            activity.startActivity(intent);
        } else {
            activity.startActivityForResultWithCallback(intent, requestCode, resultHandler);
        }
    }

    public static void openCreateMagazineFrom(FlipboardActivity activity, String fromPage, boolean isFirstLaunch) {
        // A requestCode of -1 takes the plain start path, with no image data.
        openCreateMagazine(activity, fromPage, isFirstLaunch, null, null, -1, null);
    }

    public static void openSectionFeed(Context context, String remoteId) {
        Intent intent = new Intent(context, GenericFragmentActivity.class);
        // Type 16 shows a section feed for the given remote id.
        intent.putExtra("generic_fragment_type", 16);
        intent.putExtra("extra_section_id", remoteId);
        context.startActivity(intent);
    }

    public static PageFragment createNotificationsFragment() {
        PageFragment fragment;
        // The conversations preference defaults to false when unset.
        boolean enableConversations = FlipboardManager.sharedInstance.prefs.getBoolean("pref_key_enable_conversations", false);
        // The inbox variant needs both the preference on and a logged-in user. Either condition
        // failing gives the shared-with-you fragment.
        if (enableConversations && !FlipboardManager.sharedInstance.currentUser.isLoggedOut()) {
            fragment = new NotificationsAndInboxFragment();
        } else {
            fragment = new NotificationsAndSharedWithYouFragment();
        }
        return fragment;
    }

    public static void openFavorites(Activity activity) {
        // On phones, favorites is tab 4 of MainActivity. CLEAR_TOP brings an existing MainActivity
        // forward instead of stacking another. Tablets open the favorites category of the content
        // drawer.
        if (FlipboardApplication.instance.isPhone()) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("key_start_tab", 4);
            activity.startActivity(intent);
        } else {
            ContentDrawerTabletActivity.openCategory(activity, "content_drawer_category_favorites");
        }
    }

    public static void startHome(Context context, Bundle args) {
        Intent intent = createHomeIntent(context, args);
        context.startActivity(intent);
    }

    public static Intent createHomeIntent(Context context, Bundle args) {
        Intent intent;
        // On tablets, home is the cover stories section's own launch intent, carrying args. On
        // phones it is MainActivity tab 0 with CLEAR_TOP, and args is not used.
        if (FlipboardApplication.instance.tablet) {
            User account = FlipboardManager.sharedInstance.currentUser;
            Section section = account.coverStoriesSection;
            intent = section.createLaunchIntent(context, args);
        } else {
            intent = new Intent(context, MainActivity.class);
            intent.putExtra("key_start_tab", 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return intent;
    }

    public static void openSearch(Activity activity, String searchText) {
        // Any non-null text counts as a search request, including an empty string.
        boolean searchRequested = searchText != null;
        if (FlipboardApplication.instance.isPhone()) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Tab 2 of MainActivity is search on phones. The text is passed only when a search was
            // requested.
            intent.putExtra("key_start_tab", 2);
            if (searchRequested) {
                intent.putExtra("key_search_text", searchText);
            }
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, SearchTabletActivity.class);
            intent.putExtra("search_requested", searchRequested);
            if (searchRequested) {
                intent.putExtra("search_term", searchText);
            }

            // Matching is on the exact class, so a subclass of TOCActivity in the foreground does
            // not count.
            boolean launchedByFlipboard = (FlipboardManager.sharedInstance.foregroundActivity != null
                    && FlipboardManager.sharedInstance.foregroundActivity.getClass().equals(TOCActivity.class));
            // When TOCActivity is in front, search opens on top of it. Otherwise a back stack of
            // TOCActivity then search is started, so Back from search lands on the TOC.
            if (launchedByFlipboard) {
                activity.startActivity(intent);
            } else {
                TaskStackBuilder.create(activity)
                        .addNextIntent(new Intent(activity, TOCActivity.class)).addNextIntent(intent).startActivities();
            }
        }
    }

    public static void openServiceList(Context context, ConfigService service, String src_name, String title) {
        Intent intent = new Intent(context, ServiceListActivity.class);
        // The activity receives the service's id as the account id, src_name as the page key, and
        // the title.
        intent.putExtra("key_account_id", service.id);
        intent.putExtra("key_pagekey", src_name);
        intent.putExtra("key_title", title);
        context.startActivity(intent);
    }

    public static void openSettings(Context context, int prefSection, String prefsKey) {
        Intent intent = createSettingsIntent(context, prefSection, prefsKey);
        // Inside SettingsActivity the intent is a broadcast action, so the open settings screen is
        // told to switch section instead of a second settings screen being started.
        if (context instanceof SettingsActivity) {
            context.sendBroadcast(intent);
        } else {
            context.startActivity(intent);
        }
    }

    public static Intent createSettingsIntent(Context context, int prefSection, String prefsKey) {
        Intent intent;
        if (context instanceof SettingsActivity) {
            // The bare "fl_settings_change" action is used when the caller is already
            // SettingsActivity. Any other context gets an explicit intent for SettingsActivity.
            intent = new Intent("fl_settings_change");
        } else {
            intent = new Intent(context, SettingsActivity.class);
        }
        intent.putExtra("pref_section_key", prefSection);
        // A prefsKey also asks for a specific dialog. setFlags replaces any flags already set with
        // NEW_TASK alone.
        if (prefsKey != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("pref_dialog", prefsKey);
        }
        return intent;
    }

    public static void openCreateAccount(Context context, boolean isFirstLaunch,
                                         String invitationId, String fromPage, int requestCode) {
        Intent intent = new Intent(context, CreateAccountActivity.class);
        // Each extra is added only when set. An absent in_first_launch extra stands for false.
        if (isFirstLaunch) {
            intent.putExtra("in_first_launch", true);
        }
        if (invitationId != null) {
            intent.putExtra("extra_invite", invitationId);
        }
        if (fromPage != null) {
            intent.putExtra("extra_nav_from", fromPage);
        }

        // A result is requested only when requestCode is zero or more and the context is an
        // Activity. Otherwise the screen is started plainly, even if a requestCode was given.
        if (requestCode < 0 || !(context instanceof Activity)) {
            context.startActivity(intent);
        } else {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    public static void openCreateAccountFrom(Context context, String fromPage) {
        // Not a first launch, no invitation, and -1 so no result is awaited.
        openCreateAccount(context, false, null, fromPage, -1);
    }

    public static void openWebLogin(Context context, Uri tokenUri) {
        Intent intent = new Intent(context, GenericFragmentActivity.class);
        intent.putExtra("generic_fragment_type", 13);
        // Type 13 is the web login fragment, titled from the app's string resource. The token URI
        // is attached only when non-null.
        intent.putExtra("fragment_title", FlipboardApplication.instance.getString(R.string.authorize_web_login));
        if (tokenUri != null) {
            intent.putExtra("extra_token_uri", tokenUri);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the url in the app's web view, which takes it with or without a wide viewport.
     */
    public static void openWebBrowser(FlipboardActivity activity, String url, String navFrom, boolean useWideViewport) {
        Intent intent = new Intent(activity, DetailActivityStayOnRotation.class);
        // The url, the wide-viewport flag and the nav source are read by
        // DetailActivityStayOnRotation.
        intent.putExtra("detail_open_url", url);
        intent.putExtra("use_wide_viewport", useWideViewport);
        intent.putExtra("extra_nav_from", navFrom);
        activity.startActivity(intent);
    }

    public static void openLaunch(Context context) {
        // The base intent comes from LaunchActivity.getLaunchIntent, and the flags below are then
        // applied to it.
        Intent launchIntent = LaunchActivity.getLaunchIntent(context);

        launchIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(launchIntent);
    }

    public static void openFragmentFrom(Context context, String navFrom) {
        // Built through GenericFragmentActivity.createIntent with a null second argument and type
        // 11, then tagged with the nav source.
        Intent intent = GenericFragmentActivity.createIntent(context, null, 11);
        intent.putExtra("extra_nav_from", navFrom);
        context.startActivity(intent);
    }
}
