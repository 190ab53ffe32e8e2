/*
 * Shows the current user's notifications as a pull-to-refresh list. When the user is logged out,
 * it shows an email-subscription sign-up in English locales and a create-account or login prompt
 * elsewhere. onCreateView wraps the content in a FrameLayout so reloadContentView can swap it
 * later. For a logged-in user the fragment observes the notifications Section while it fetches;
 * onMessage detaches once an update ends with cached items, and on END_UPDATE it marks items read,
 * rebuilds the list and stops the spinner. View changes go to the UI thread through the manager,
 * and waitingForUpdate lets onDestroy remove an observer that is still attached.
 */
package flipboard.gui.personal;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.activities.BaseFragment;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.GenericFragmentActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.ContentDrawerAdapter;
import flipboard.gui.EmailSubscriptionView;
import flipboard.gui.FLTextView;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.Section$Message;
import flipboard.service.User;
import flipboard.service.User$Message;
import flipboard.service.UserEvent;
import flipboard.toolbox.MessageListener;
import flipboard.util.Callback2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NotificationsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener, MessageListener {

    /**
     * Created in createContentView before the first fetch, because the list runnables write items
     * into it.
     */
    ContentDrawerAdapter adapter;
    @Bind(R.id.notifications_list)
    ListView listView;
    @Bind(R.id.empty_state_text)
    FLTextView emptyStateText;

    @Bind(R.id.swipe_container)
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The user's notifications section from the last logged-in build; when the user has none it is
     * null, and no adapter or item clicks are set up.
     */
    private Section section;
    private boolean waitingForUpdate = false;
    /**
     * Long-lived container handed to the framework; only its single child is replaced on a
     * rebuild.
     */
    FrameLayout frameLayout;

    /**
     * Read once when the class loads, so it follows the locale at that time; it picks which
     * logged-out view is shown.
     */
    public static boolean isEnglish = Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage());


    /**
     * Whether the notifications unread indicator may be shown; like the logged-out view, it
     * follows the English locale.
     */
    public static boolean unreadIndicatorEnabled = isEnglish;

    private AccountCreatedListener sectionListener = new AccountCreatedListener(this, (byte) 0);

    // Rebuilds the content view on the UI thread.
    void reloadContentView() {
        FlipboardManager.sharedInstance.runOnUiThread(new NotificationsFragment$1(this));
    }


    @Override
    public void onMessage(final Object f, Object m, Object v) {
        Section section = (Section) f;
        Section$Message message = (Section$Message) m;
        // END_UPDATE, EXCEPTION and RELOGIN all end an update, but the observer is dropped only if
        // the section also has cached items; otherwise it stays attached for a later message.
        boolean sectionUpdated = message == Section$Message.END_UPDATE || message == Section$Message.EXCEPTION || message == Section$Message.RELOGIN;
        if (sectionUpdated && section.hasCachedItems()) {
            section.removeObserver(this);
            waitingForUpdate = false;
        }
        // Only a finished update rebuilds the list; after an exception or relogin this method
        // leaves the list and the spinner as they were.
        if (message == Section$Message.END_UPDATE) {
            final List loadedItems = section.loadItems();
            if (loadedItems != null && !loadedItems.isEmpty()) {
                FlipboardManager.markItemsRead(section, loadedItems);

            }
            if (loadedItems != null && !loadedItems.isEmpty()) {
                final FeedItem topRead = (FeedItem) loadedItems.get(0);
                String topRead_Date = topRead.id;
            }
            populateList(section);
            // The spinner stop is handed to the UI thread after the list rebuild, and only when a
            // refresh is showing.
            if (swipeRefreshLayout.isRefreshing()) {
                FlipboardManager ss = FlipboardManager.sharedInstance;
                ss.runOnUiThread(new NotificationsFragment$4(this));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The wrapper lasts for the view's lifetime, so reloadContentView can replace its child
        // without recreating the fragment view.
        frameLayout = new FrameLayout(getActivity());
        frameLayout.addView(createContentView(inflater, frameLayout));
        return frameLayout;
    }

    /**
     * Builds the view for the current account state, and returns null when there is no current
     * user.
     */
    View createContentView(LayoutInflater inflater, ViewGroup frameLayout) {

        User user = FlipboardManager.sharedInstance.currentUser;
        if (user != null) {
            if (!user.isLoggedOut()) {
                View v = null;
                v = inflater.inflate(R.layout.notifications_fragment_layout, frameLayout,
                        false);
                // Binding must come first, since the swipe layout and list fields are used right
                // below.
                ButterKnife.bind(this, v);
                swipeRefreshLayout.setEnabled(true);
                swipeRefreshLayout.setOnRefreshListener(this);
                swipeRefreshLayout.setColorSchemeResources(R.color.brand_red);
                section = FlipboardManager.sharedInstance.currentUser.getNotificationsSection();
                if (section != null) {
                    adapter = new ContentDrawerAdapter((FlipboardActivity) getActivity());
                    // The fetch starts before the cached items are shown, so the list first
                    // displays what the section already holds and is rebuilt when END_UPDATE
                    // arrives.
                    refreshNotifications();
                    populateList(section);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(this);
                }
                return v;
            } else {

                //logged out
                if (isEnglish) {
                    String recommendedEmailSubscriptionTitle = FlipboardApplication.instance.getString(R.string.email_subscription_title_ten_for_today);
                    String recommendedEmailSubscriptionBody = FlipboardApplication.instance.getString(R.string.email_subscription_body_ten_for_today);
                    return EmailSubscriptionView.create((FlipboardActivity) getActivity(), recommendedEmailSubscriptionTitle, recommendedEmailSubscriptionBody, "notification_list");
                } else {
                    View view = inflater.inflate(R.layout.profile_anonymous_user, frameLayout,
                            false);
                    FLTextView accountDescription = (FLTextView) view.findViewById(R.id.account_description);
                    accountDescription.setText(FlipboardApplication.instance.getString(R.string.notifications_empty_state_message));
                    // A new handler is bound each time the logged-out layout is inflated; it holds
                    // only this fragment.
                    ButterKnife.bind(new NotificationsFragment$AccountLoginViewClickHandler(this), view);
                    return view;
                }
            }
        }
        return null;
    }

    /**
     * Copies the section's items into a new list, treating null as empty, and appends the type 12
     * footer when the section has no cached items. For example, 3 items without a cache give 4
     * entries and isEmpty false, while 0 items without a cache give only the footer and isEmpty
     * true.
     */
    private void populateList(final Section search) {
        final Resources resources = FlipboardApplication.instance.getResources();
        List<FeedItem> items = search.items;
        if (items == null) {
            items = new ArrayList<>();
        }
        final List<ContentDrawerListItem> searchListItems = new ArrayList<>(items.size());
        searchListItems.addAll(items);

        final boolean isEmpty = items.size() == 0;
        if (!search.hasCachedItems()) {
            searchListItems.add(new NotificationsFragment$2(this, search));
        }

        FlipboardManager updateList = FlipboardManager.sharedInstance;
        updateList.runOnUiThread(new NotificationsFragment$3(this, searchListItems, isEmpty, resources));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        ContentDrawerListItem listItem = (ContentDrawerListItem) adapterView.getAdapter().getItem(i);
        // Footer entries of type 12 are skipped, though asking for the footer's type also starts a
        // page fetch when the section has items.
        if (listItem.getItemType() != 12) {
            FeedItem item = (FeedItem) listItem;
            // A follow notification, or any notification without referring items, opens its first
            // linked section; any other notification with referring items opens a social card. For
            // example, a follow with referring items still opens the section, while another type
            // with referring items takes the social card branch.
            if (item.notificationType.equals("follow") || !(item.referredByItems != null && !item.referredByItems.isEmpty())) {
                // With no section links this path does nothing.
                if (item.sectionLinks != null && !item.sectionLinks.isEmpty()) {
                    FeedSectionLink target = item.sectionLinks.get(0);
                    Section newSection = new Section(target);
                    FlipboardManager.sharedInstance.currentUser.addHiddenSection(newSection);
                    Bundle extras = new Bundle();
                    extras.putString("source", "contentGuide");
                    startActivity(newSection.createLaunchIntent(getActivity(), extras));
                }

            } else {
                FlipboardActivity activity = (FlipboardActivity) getActivity();
                // The social card opens only when the activity exists and its fragments are ready.
                if (activity != null && activity.fragmentsReady) {
                    startActivity(GenericFragmentActivity.createSocialCardIntent(activity, item.id));
                }
            }
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The account listener is added here and removed in onDestroy(), so the two calls must stay
        // paired.
        FlipboardManager.sharedInstance.addListener(sectionListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An observer that is still attached is removed from the user's current notifications
        // section before the account listener is removed.
        if (waitingForUpdate) {
            Section notificationsSection = FlipboardManager.sharedInstance.currentUser.getNotificationsSection();
            notificationsSection.removeObserver(this);
            waitingForUpdate = false;
        }
        FlipboardManager.sharedInstance.removeListener(sectionListener);
    }

    /**
     * Opens the notifications screen in the generic fragment host, then clears the unread count.
     */
    public static void openNotifications(Activity activity) {
        Intent intent = new Intent(activity, GenericFragmentActivity.class);
        intent.putExtra("generic_fragment_type", 1);
        intent.putExtra("fragment_title", activity.getString(R.string.content_guide_notifications_section_display_name));
        activity.startActivity(intent);

        User user = FlipboardManager.sharedInstance.currentUser;

        // The reset, the bus event and the observer notice happen only for a non-zero count, so
        // opening the screen with nothing unread sends no updates.
        if (user.unreadNotificationCount != 0) {
            user.unreadNotificationCount = 0;
            UserEvent unreadNotificationsEvent = new UserEvent(User$Message.UNREAD_NOTIFICATIONS_UPDATED,
                    user, null, null);
            user.messageBus.post(unreadNotificationsEvent);
            user.notifyObservers(User$Message.UNREAD_NOTIFICATIONS_UPDATED, null);
        }
    }

    /**
     * waitingForUpdate records that this fragment is an observer, so onDestroy() knows to detach it.
     */
    private void refreshNotifications() {
        // Attaching the observer before the fetch means a fetch that finishes quickly still
        // reaches onMessage.
        section.addObserver(this);
        waitingForUpdate = true;
        section.fetchItems(true, (Callback2) null, (Bundle) null);
    }

    @Override
    public void onRefresh() {
        refreshNotifications();
    }
}
