/*
 * Shows the user's notifications section as a list split into shared-with-you items and other
 * notifications, or a sign-up view for a logged-out user. onCreateView wraps whatever
 * createContentView builds in a FrameLayout so the content can later be swapped in place.
 * loadSection registers the fragment as a section observer and fetches; onMessage marks items read
 * on END_UPDATE and rebuilds through populateList, which posts the adapter update to the UI
 * thread. Pull-to-refresh repeats loadSection, and the listening flag records an outstanding
 * registration for onPause to remove.
 */
package flipboard.gui.personal;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.PageFragment;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.ContentDrawerAdapter;
import flipboard.gui.EmailSubscriptionView;
import flipboard.gui.FLTextView;
import flipboard.model.ConfigSection;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemHeader;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.Section$Message;
import flipboard.service.User;
import flipboard.toolbox.MessageListener;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.util.Callback2;

import java.util.ArrayList;
import java.util.List;

/**
 * One object serves as refresh listener, item click listener and section message listener, so all
 * three roles share section, adapter and the bound views.
 */
public class NotificationsAndSharedWithYouFragment extends PageFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, MessageListener {
    /**
     * These three fields are filled by ButterKnife.bind only in the logged-in branch of
     * createContentView; other branches leave them as they were.
     */
    @Bind(R.id.notifications_list)
    ListView listView;
    @Bind(R.id.empty_state_text)
    FLTextView emptyStateText;
    @Bind(R.id.swipe_container)
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Wrapper returned to the fragment manager; its single child is replaced when content is
     * rebuilt.
     */
    FrameLayout container;

    /**
     * Taken from the current user's notifications section when the logged-in list is built.
     */
    private Section section;
    /**
     * Created only when the section exists; the runnable posted by populateList writes items into
     * it.
     */
    ContentDrawerAdapter adapter;
    /**
     * True from loadSection's registration until onPause or a final message removes the observer.
     */
    private boolean listening = false;
    /**
     * Registered in onCreate and removed in onDestroy.
     */
    private NotificationsAccountListener sectionListener = new NotificationsAccountListener(this, (byte) 0);

    // Rebuilds the fragment's content on the UI thread
    static void onAccountCreated(NotificationsAndSharedWithYouFragment fragment) {
        // The rebuild touches views, so it is posted to the UI thread whatever thread calls this.
        FlipboardManager.sharedInstance.runOnUiThread(new NotificationsAndSharedWithYouFragment$1(fragment));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The wrapper is built even when there is no content, so a later rebuild has a parent to
        // add into.
        container = new FrameLayout(getActivity());
        View content = createContentView(inflater, container);
        if (content != null) {
            container.addView(content);
        }
        return container;
    }

    /**
     * Picks a view from the current user's state: null with no user, a sign-up view when logged
     * out, otherwise the notifications list.
     */
    View createContentView(LayoutInflater inflater, ViewGroup parent) {
        User currentUser = FlipboardManager.sharedInstance.currentUser;
        if (currentUser == null) {
            return null;
        }
        if (currentUser.isLoggedOut()) {
            // English users get the email subscription prompt; others get the anonymous profile
            // layout with create and login buttons.
            if (NotificationsFragment.isEnglish) {
                String title = FlipboardApplication.instance.getString(R.string.email_subscription_title_ten_for_today);
                String body = FlipboardApplication.instance.getString(R.string.email_subscription_body_ten_for_today);
                return EmailSubscriptionView.create((FlipboardActivity) getActivity(), title, body, "notification_list");
            } else {
                View layoutView = inflater.inflate(R.layout.profile_anonymous_user, parent, false);
                FLTextView accountDescription = (FLTextView) layoutView.findViewById(R.id.account_description);
                accountDescription.setText(FlipboardApplication.instance.getString(R.string.notifications_empty_state_message));
                // The buttons bind to a separate handler object, so this fragment's list fields
                // are left untouched.
                ButterKnife.bind(new NotificationsAndSharedWithYouFragment$AccountLoginViewClickHandler(this), layoutView);
                return layoutView;
            }
        } else {
            View view = inflater.inflate(R.layout.notifications_fragment_layout, parent, false);
            // Must run before the lines below, which use the fields it fills.
            ButterKnife.bind(this, view);
            swipeRefreshLayout.setEnabled(true);
            swipeRefreshLayout.setOnRefreshListener(this);
            swipeRefreshLayout.setColorSchemeResources(R.color.brand_red);
            this.section = FlipboardManager.sharedInstance.currentUser.getNotificationsSection();
            // Without a section the layout is returned with no adapter, no fetch and no observer.
            if (section != null) {
                adapter = new ContentDrawerAdapter((FlipboardActivity) getActivity());
                // The observer and fetch start before populateList shows whatever items the
                // section already holds.
                loadSection();
                populateList(section);
                // The adapter is attached now; its items arrive through the runnable populateList
                // posted.
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(this);
            }
            return view;
        }
    }

    /**
     * Routes a tap by item type: disabled items and types 1 and 12 do nothing, type 4 opens its
     * config section, and feed items open a social card or their first section link.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        ContentDrawerListItem itemAtPosition = (ContentDrawerListItem) adapter.getItem(position);
        int type = itemAtPosition.getItemType();
        if (itemAtPosition.isDisabled() || type == 1 || type == 12) {
            return;
        }
        if (type == 4) {
            ConfigSection tocSection = (ConfigSection) itemAtPosition;
            // Each tap builds a new Section and registers it with the user as hidden before its
            // launch intent is built.
            Section os = new Section(tocSection);
            FlipboardManager.sharedInstance.currentUser.addHiddenSection(os);
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Bundle args = new Bundle();
                args.putString("source", "userSectionList");
                startActivity(os.createLaunchIntent(activity, args));
            }
        } else {
            FeedItem item = (FeedItem) itemAtPosition;
            // A non-follow notification with referring items opens a social card for the item id;
            // anything else falls back to the first section link, and an item without links does
            // nothing.
            if (!item.notificationType.equals("follow") && item.referredByItems != null
                    && !item.referredByItems.isEmpty()) {
                FlipboardActivity activity = (FlipboardActivity) getActivity();
                // The tap is dropped until the activity reports its fragments ready.
                if (activity == null || !activity.fragmentsReady) {
                    return;
                }
                startActivity(GenericFragmentActivity.createSocialCardIntent(activity, item.id));
            } else {
                if (item.sectionLinks == null || item.sectionLinks.isEmpty()) {
                    return;
                }
                FeedSectionLink link = item.sectionLinks.get(0);
                Section os = new Section(link);
                FlipboardManager.sharedInstance.currentUser.addHiddenSection(os);
                Bundle args = new Bundle();
                args.putString("source", "contentGuide");
                startActivity(os.createLaunchIntent(getActivity(), args));
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlipboardManager.sharedInstance.addListener(sectionListener);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Only removes the observer when loadSection left one registered, so a second pause or a
        // page with no section does nothing here.
        if (listening) {
            FlipboardManager.sharedInstance.currentUser.getNotificationsSection().removeObserver(this);
            listening = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FlipboardManager.sharedInstance.removeListener(sectionListener);
    }

    @Override
    public final void onShow() {
        // Each time the page is shown, an enter event tagged notification_list is submitted.
        super.onShow();
        // Usage
        UsageEvent.create(UsageEvent$EventAction.enter, UsageEvent$EventCategory.general)
                .set(UsageEvent$CommonEventData.type, "notification_list")
                .submit();
        SharedPreferences prefs = FlipboardManager.sharedInstance.prefs;
        // The one-time unread indicator preference is cleared once the list is shown; writing only
        // when it is true avoids a needless apply.
        if (prefs.getBoolean("pref_key_show_notifications_unread_indicator_once", false)) {
            prefs.edit().putBoolean("pref_key_show_notifications_unread_indicator_once", false).apply();
        }
    }

    /**
     * Observing starts before the fetch, so this fetch's END_UPDATE message reaches onMessage.
     */
    private void loadSection() {
        section.addObserver(this);
        listening = true;
        section.fetchItems(true, (Callback2) null, (Bundle) null);
    }

    @Override
    public final void onRefresh() {
        // Pull-to-refresh reruns the same registration and fetch; onMessage later stops the
        // spinner.
        loadSection();
    }

    /**
     * Drops muted items, puts sharedwith notifications under the first header and the rest under
     * the second, ends the shared group with a view-all entry, and ends the list with a load-more
     * item when nothing is cached.
     */
    private void populateList(final Section section) {
        final Resources res = FlipboardApplication.instance.getResources();
        List<FeedItem> newItems = section.items;

        final List<ContentDrawerListItem> sharedWithItems = new ArrayList<>();
        final List<ContentDrawerListItem> otherItems = new ArrayList<>();
        // Both headers are added only when peer-to-peer sharing is enabled in the config.
        if (!FlipboardManager.sharedInstance.getConfigSetting().DisablePeerToPeerSharing) {
            sharedWithItems.add(new ContentDrawerListItemHeader(res.getString(R.string.shared_with_you), null));
            otherItems.add(new ContentDrawerListItemHeader(res.getString(R.string.content_guide_notifications_section_display_name), null));
        }
        User currentUser = FlipboardManager.sharedInstance.currentUser;
        if (newItems != null) {
            for (FeedItem item : newItems) {
                if (currentUser.isItemMuted(item, section.tocSection.remoteid)) {
                    continue;
                }
                if (item.notificationType.equals("sharedwith")) {
                    sharedWithItems.add(item);
                } else {
                    otherItems.add(item);
                }
            }
        }
        // The view-all entry points at the shared-with-you remote id; a hidden section with that
        // id is added to the user only when the user has none.
        ConfigSection viewAllItem = new ConfigSection();
        viewAllItem.icon = "content_guide_shared_with_you";
        viewAllItem.remoteid = "auth/flipboard/curator/magazine/sharedwithyou";
        viewAllItem.setName(res.getString(R.string.view_all_shared_with_you_button));
        if (FlipboardManager.sharedInstance.currentUser.getSectionByRemoteId("auth/flipboard/curator/magazine/sharedwithyou") == null) {
            Section sharedWithYouSection = new Section("auth/flipboard/curator/magazine/sharedwithyou", "", null, null, false);
            sharedWithYouSection.isNew = false;
            FlipboardManager.sharedInstance.currentUser.addHiddenSection(sharedWithYouSection);
        }
        sharedWithItems.add(viewAllItem);

        // With nothing cached, a trailing item of type 12 is appended; its type query asks the
        // section for the next page.
        if (!section.hasCachedItems()) {
            otherItems.add(new NotificationsAndSharedWithYouFragment$2(this, section));
        }

        final boolean showZeroStateView;
        // With sharing enabled, otherItems starts with its header, so size 1 means no notification
        // and no load-more item was added; a header plus two notifications gives 3 and hides the
        // empty state.
        showZeroStateView = otherItems.size() == 1;

        List<ContentDrawerListItem> items = new ArrayList<ContentDrawerListItem>(sharedWithItems.size() + otherItems.size());
        // With sharing disabled the whole shared group, view-all entry included, is left out.
        if (!FlipboardManager.sharedInstance.getConfigSetting().DisablePeerToPeerSharing) {
            items.addAll(sharedWithItems);
        }
        items.addAll(otherItems);
        final List<ContentDrawerListItem> finalItems = items;
        // The list and flag are captured in the runnable, so the adapter changes on the UI thread
        // whichever thread delivered the section message.
        FlipboardManager.sharedInstance.runOnUiThread(new NotificationsAndSharedWithYouFragment$3(this, finalItems, showZeroStateView, res));
    }

    /**
     * The casts assume only Section senders with Section$Message values reach this listener.
     */
    @Override
    public final void onMessage(Object section, Object message, Object value) {
        Section section1 = (Section) section;
        Section$Message message1 = (Section$Message) message;
        boolean stopListening = (message1 == Section$Message.END_UPDATE ||
                message1 == Section$Message.EXCEPTION
                || message1 == Section$Message.RELOGIN);
        // The observer is dropped after an update ends, fails or needs relogin, but only once the
        // section has cached items; otherwise the fragment keeps listening.
        if (stopListening && section1.hasCachedItems()) {
            section1.removeObserver(this);
            listening = false;
        }
        if (message1 == Section$Message.END_UPDATE) {
            // On END_UPDATE the loaded items are marked read when there are any, and the list is
            // rebuilt from the section.
            List<FeedItem> items = section1.loadItems();
            if (items != null && !items.isEmpty()) {
                FlipboardManager.markItemsRead(section1, items);
            }
            String updateMessage = null;
            if (items != null && !items.isEmpty()) {
                updateMessage = items.get(0).id;
            }
            populateList(section1);

            // The spinner is turned off only if a refresh started it; the check runs on the
            // calling thread and the change is posted.
            if (swipeRefreshLayout.isRefreshing()) {
                FlipboardManager.sharedInstance.runOnUiThread(new NotificationsAndSharedWithYouFragment$4(this));
            }
        }
    }
}
