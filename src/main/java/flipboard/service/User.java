/*
 * Holds one user's data: the ordered sections, the hidden and library sections, the social
 * accounts, the magazines and the server-synced UserState. It keeps this data in step with the
 * local database and the server. Changes to the user state go through syncUserState. It applies a
 * StateChanger under lock, snapshots the state and sections into pendingState, stores the sync
 * time, and arms a 5000 ms User$4 timer when online. Server states arrive via addListener or
 * fetchUserInfo, and applyServerState reconciles the section list from them. Database work runs as
 * FlipboardManager tasks on named tables. Most changes are posted on messageBus and sent to
 * observers.
 */
package flipboard.service;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;

import flipboard.activities.LaunchActivity;
import flipboard.app.FlipboardApplication;
import flipboard.gui.personal.NotificationsFragment;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.gui.section.SectionFragment$UserBusMessage;
import flipboard.gui.section.SectionFragment$UserBusMessage$Type;
import flipboard.io.NetworkManager;
import flipboard.io.SectionStorage;
import flipboard.model.ConfigFirstLaunch;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.FirstRunSection;
import flipboard.model.Magazine;
import flipboard.model.TocSection;
import flipboard.model.UserService;
import flipboard.model.UserService$WebLink;
import flipboard.model.UserState;
import flipboard.model.UserState$MutedAuthor;
import flipboard.toolbox.FileUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.ObjectPool;
import flipboard.toolbox.MessageListener;
import flipboard.toolbox.Observable;
import flipboard.toolbox.Observer;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.toolbox.rx.EnumFilterSubject;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.usage.UsageEventFactory;
import flipboard.usage.UsageLogger;
import flipboard.util.Callback;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Represents a user of the app. Observers can be notified of updates.
 */
public final class User extends Observable<User, User$Message, Object> implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Shared by the nested User$ classes for their messages.
     */
    public static final Log log = Log.getLog("service");

    public final FlipboardManager flipboardManager = FlipboardManager.sharedInstance;

    /**
     * Backend server user identifier.
     */
    public String uid;

    /**
     * Null until initNotificationsSection runs for a logged-in user. getNotificationsSection
     * recreates it on demand, and refreshUnreadCount reads its remote id.
     */
    Section notificationsSection;

    /**
     * Pool of MutedAuthor probes reused by isAuthorMuted, so checking each feed item does not
     * allocate a new probe.
     */
    private ObjectPool<Class> authorPool = new ObjectPool<Class>(1, 3);

    /**
     * Copy-on-write, so loops over sections keep a stable snapshot while other code adds or
     * removes. sortSections assigns a new list, so a reference taken earlier goes stale after a
     * sort. After loadSections, index 0 holds cover stories.
     */
    public List<Section> sections = new CopyOnWriteArrayList<Section>();

    /**
     * Library sections never enter sections, so syncUserState leaves them out of the state sent to
     * the server.
     */
    public List<Section> librarySections = new CopyOnWriteArrayList<Section>();

    /**
     * Sections that are not in the user's section list.
     */
    public List<Section> hiddenSections = new ArrayList<Section>(5);

    /**
     * List of social accounts keyed on service and user id.
     */
    public final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>(30);

    /**
     * User's current sync data with server.
     */
    public UserState userState;
    /**
     * Snapshot waiting to be sent: built by syncUserState, then taken and cleared by User$4. It is
     * null when nothing is pending, and scheduleSync only arms a timer while it is set.
     */
    UserState pendingState;
    /**
     * Time of the pending change in milliseconds, or 0 when there is none; stored in seconds in
     * the userstate table.
     */
    long syncNeededTime;
    /**
     * Only the task held here may send; arming a new one makes an older task that still fires do
     * nothing.
     */
    TimerTask syncTimerTask;

    /**
     * Guards syncUserState, scheduleSync and the hand-off of pendingState in User$4.
     */
    Object lock = new Object();
    /**
     * True while applyServerState rebuilds sections. The syncUserState calls made by its section
     * edits then apply in memory but send nothing.
     */
    private boolean syncInProgress;

    /**
     * In milliseconds; set by updateLastRefresh and read by refreshIfStale and loadSections.
     */
    public long lastRefreshTime;

    /**
     * Set when fetchUserInfo starts a request, not when it finishes.
     */
    public long lastInfoTime;

    /**
     * 0 when idle; fetchMagazines sets it to 2, and User$46 and User$47 each decrement it once.
     */
    AtomicInteger pendingMagazineRequests = new AtomicInteger();
    /**
     * Null until loaded; getMagazines starts a fetch while it is null.
     */
    public List<Magazine> magazines;
    public List<Magazine> contributorMagazines;

    /**
     * Mirrors the show_status_updates preference; when false, isItemMuted hides status items.
     */
    private boolean showStatusUpdates;

    /**
     * Kept at index 0 of sections, refused by removeSection and left out of pendingState.
     */
    public Section coverStoriesSection;

    public boolean privateProfile;

    /**
     * Typed events filtered by User$Message; sync state changes from setSyncState go only to
     * observers, not here.
     */
    public final EnumFilterSubject<UserEvent, User$Message> messageBus = new EnumFilterSubject<>();

    /**
     * Carries section view messages such as SourceMutedMessage and ItemHiddenMessage.
     */
    public final EnumFilterSubject<SectionFragment$UserBusMessage, SectionFragment$UserBusMessage$Type> userBus =
            new EnumFilterSubject<>();

    /**
     * Replaced only by a positive count from User$45.
     */
    public int unreadNotificationCount;

    /**
     * Listeners that are removed again once the running sync has finished.
     */
    private ArrayList<MessageListener<User, User$Message, Object>> observers = new ArrayList<>();

    /**
     * Keeps showStatusUpdates in step with the preference; the default of true matches the one
     * used in the constructor.
     */
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("show_status_updates")) {
            showStatusUpdates = sharedPreferences.getBoolean("show_status_updates", true);
        }
    }


    /**
     * Never returns null: the empty list comes back when the name is null or there is no account,
     * user service or link list.
     */
    public final List<UserService$WebLink> getWebLinks(String serviceName) {
        List<UserService$WebLink> emptyLinks = Collections.emptyList();
        List<UserService$WebLink> links = emptyLinks;
        if (serviceName != null) {
            Account account = getAccount(serviceName);
            if (account != null) {
                if (account.userService != null && account.userService.links != null) {
                    links = account.userService.links;
                }
            }
        }
        return links;
    }

    /**
     * Set-up order matters in places. sectionListener is created first because User$15, run from
     * loadSections, attaches it to each loaded section. The userstate row and times are also
     * requested before loadSections reads lastRefreshTime to judge staleness. For uid "0" no
     * userstate work is done.
     */
    public User(String uid) {
        this.uid = uid;

        sectionListener = new User$1(this);

        loadUserState();
        if (hasUid()) {
            // Reads the stored state and times; a stored pending sync starts a sync.
            flipboardManager.runDatabaseTask("userstate", true, new User$11(this));
            if (userState != null) {
                Integer.valueOf(userState.getRevision());
                flipboardManager.userStateChanged(this);
            }
        }

        // Fills accounts, which User$15 consults when stranding private sections without an
        // account.
        flipboardManager.runDatabaseTask("accounts", true, new User$54(this));
        Integer.valueOf(accounts.size());

        // Magazines load off the calling thread.
        FlipboardManager.sharedInstance.runInBackground("User:loadMagazines", new User$43(this));

        loadSections();

        SharedPreferences p = flipboardManager.prefs;
        showStatusUpdates = p.getBoolean("show_status_updates", true);
        p.registerOnSharedPreferenceChangeListener(this);

        // Only SYNC_STARTED blocks addListener, so either value lets the first listener start a
        // sync.
        syncState = isLoggedIn() ? User$Message.SYNC_SUCCEEDED : User$Message.SYNC_FAILED;


        // The notifications section exists only when a "flipboard" account is present.
        if (!isLoggedOut()) {
            initNotificationsSection();
        }

        // Clear the old item storage once.
        if (!p.getBoolean("has_cleared_old_item_storage", false)) {
            // The flag is written before the task runs, so the clear is attempted once even if it
            // does not complete.
            p.edit().putBoolean("has_cleared_old_item_storage", true).apply();

            FlipboardManager.sharedInstance.runInBackground("User:clearOldItemStorage", new User$12(this));
        }
    }

    /**
     * Gives a user created with uid "0" its server id. "0" is refused, and a user that already has
     * a uid accepts only the same value, which then does nothing. The first real uid moves the
     * section rows to it, tells the manager, writes the state row and sets up notifications.
     */
    public final void setUid(String uid) {
        if (uid.equals("0")) {
            throw new IllegalArgumentException("cannot set a user's uid to 0");
        }

        if (hasUid()) {
            if (!this.uid.equals(uid)) {
                throw new IllegalArgumentException(Format.format("warning new uid doesn't match existing: %s vs %s", uid,
                this.uid));
            }
        } else {
            this.uid = uid;
            // Section rows saved under the old uid are rewritten to the new one.
            flipboardManager.runDatabaseTask("sections", true, new User$23(this, uid));

            flipboardManager.userChanged(this);
            // Creates the row for the new uid, so saveUserState has one to update.
            loadUserState();
            saveUserState();

            initNotificationsSection();
            // Fetches the count right after login.
            refreshUnreadCount();
        }
    }

    /**
     * The section is built from its fixed remote id and is not added to sections.
     */
    private void initNotificationsSection() {
        notificationsSection = new Section("auth/flipboard/curator%2Fnotifications", null, null, null, false);
        notificationsSection.isNotificationsSection = true;
    }

    /**
     * Logged out means there is no account whose service is "flipboard", regardless of uid or user
     * state.
     */
    public final boolean isLoggedOut() {
        return getAccount("flipboard") == null;
    }

    /**
     * "0" marks a user without a server id; unlike hasValidUid, this expects uid to be non-null.
     */
    public final boolean hasUid() {
        return !uid.equals("0");
    }

    /**
     * Null for users without a uid or without the account; otherwise the section is built if it
     * does not exist yet.
     */
    public final Section getNotificationsSection() {
        if (hasUid() && !isLoggedOut()) {
            if (notificationsSection == null) {
                initNotificationsSection();
            }
            return notificationsSection;
        } else {
            return null;
        }
    }

    public final void refreshUnreadCount() {
        if (getNotificationsSection() != null) {
            // User$45 handles the count and User$34 the errors; subscribing with SimpleSubscriber
            // is what starts the request.
            FlapService.getFlapNetwork().getUnreadCount("flipboard").doOnNext(new User$45(this)).doOnError(new User$34(this))
                    .subscribe(new SimpleSubscriber());
        }
    }

    /**
     * 1 only when the fragment's indicator is enabled and the show-once preference is true; 0
     * otherwise.
     */
    public static int shouldShowUnreadIndicator() {
        if (NotificationsFragment.unreadIndicatorEnabled
                && FlipboardManager.sharedInstance.prefs.getBoolean("pref_key_show_notifications_unread_indicator_once", false)) {
            return 1;
        }
        return 0;
    }

    /**
     * True as soon as a user state exists. This is a different test from the account check in
     * isLoggedOut, so both can be true at once.
     */
    public final boolean isLoggedIn() {
        return userState != null;
    }

    /**
     * Retrieves a social account object by service name.
     */
    public final Account getAccount(String service) {
        // Accounts are keyed by service and user id, so several can share a service; the first one
        // met in the map's iteration order is returned.
        for (Account account : accounts.values()) {
            if (account.getService().equals(service)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Returns whether the user has an account for the service.
     */
    public final boolean hasAccount(String service) {
        return getAccount(service) != null;
    }

    /**
     * Replaces the accounts with the given services: accounts that are not listed are removed,
     * the listed ones are saved.
     */
    public final void setPushNotificationSettingsServices(List<UserService> activityServices,
                                                          List<UserService> followingServices) {
        // Keys are built like the map's keys, the service then ':' then the user id, for example
        // "svc:42".
        Set<String> servicesToBeAdded = new HashSet<>(30);
        if (activityServices != null) {
            for (UserService service : activityServices) {
                servicesToBeAdded.add(service.service + ':' + service.userid);
            }
        }
        if (followingServices != null) {
            for (UserService service : followingServices) {
                servicesToBeAdded.add(service.service + ':' + service.userid);
            }
        }
        // Any current account whose key is in neither list is removed.
        List<Account> accountsToBeReomved = new ArrayList<Account>(accounts.size());
        for (Map.Entry<String, Account> entry : accounts.entrySet()) {
            if (!servicesToBeAdded.contains(entry.getKey())) {
                accountsToBeReomved.add(entry.getValue());
            }
        }

        // Removal is queued before the adds; User$55 then updates the kept accounts in place and
        // skips unchanged ones.
        removeAccounts(accountsToBeReomved);

        if (activityServices != null) {
            for (UserService service : activityServices) {
                addAccount(new Account(service, this));
            }
        }

        if (followingServices != null) {
            for (UserService service : followingServices) {
                // Following services are built with the extra true flag of the Account
                // constructor.
                addAccount(new Account(service, this, true));
            }
        }
    }

    /**
     * Finds a loaded section by remote id.
     *
     * @param remoteId
     * @return the section, or null if none is loaded
     */
    public final Section getSectionByRemoteId(String remoteId) {
        Section section = null;
        if (remoteId != null) {
            // Attempt to pick section by with or without auth/ prefix
            section = findLoadedSection(remoteId);
            // For example, "auth/x" is retried as "x", and "x" as "auth/x".
            if (section == null) {
                section = findLoadedSection(remoteId.startsWith("auth/") ? remoteId.substring(5) :
                        "auth/" + remoteId);
            }
        }
        return section;
    }

    /**
     * hiddenSections is searched before sections. Either the remote id or the unread remote id
     * counts as a match, and librarySections is not searched.
     */
    private Section findLoadedSection(String remoteId) {
        if (remoteId != null) {
            for (Section section : hiddenSections) {
                if (remoteId.equals(section.tocSection.remoteid) ||
                        remoteId.equals(section.tocSection.unreadRemoteid)) {
                    return section;
                }
            }

            for (Section section : sections) {
                if (remoteId.equals(section.tocSection.remoteid) ||
                        remoteId.equals(section.tocSection.unreadRemoteid)) {
                    return section;
                }
            }
        }

        return null;
    }

    /**
     * Gets an existing section or creates an unsaved hidden one.
     *
     * @param remoteId
     * @return
     */
    public final Section getOrCreateSection(String remoteId) {
        // A created section goes only to hiddenSections: it is not stored in the database or sent
        // in a sync.
        Section section = getSectionByRemoteId(remoteId);
        if (section == null) {
            section = new Section(remoteId, null, null, null, false);
            addHiddenSection(section);
        }
        return section;
    }

    /**
     * Saves the account to the database and adds it to local memory.
     *
     * @param newAccount
     */
    public final void addAccount(final Account newAccount) {
        // The accounts map is updated by User$55, not here.
        flipboardManager.runDatabaseTask("accounts", true, new User$55(this, newAccount));
    }

    public final void removeAccounts(final List<Account> accountList) {
        flipboardManager.runDatabaseTask("accounts", true, new User$56(this, accountList));
    }

    /**
     * Visits the matching private sections of sections first, then those of hiddenSections.
     */
    private void forEachPrivateSection(String serviceName, Callback<Section> callback) {
        for (Section section : sections) {
            if (section.tocSection._private && serviceName.equals(section.tocSection.service)) {
                callback.onResult(section);
            }
        }
        for (Section section : hiddenSections) {
            if (section.tocSection._private && serviceName.equals(section.tocSection.service)) {
                callback.onResult(section);
            }
        }
    }

    /**
     * Removes the private sections of the given service.
     *
     * @param serviceName
     */
    public final void removeSectionsForService(final String serviceName) {
        final List<Section> sectionsToRemove = new ArrayList<Section>();
        final List<Section> hiddenSectionsToRemove = new ArrayList<Section>();

        // Removal waits until the walk ends. Hidden sections are simply dropped from their list,
        // while visible ones go through removeSection with its database delete, sync and events.
        forEachPrivateSection(serviceName, new User$2(this, hiddenSectionsToRemove, sectionsToRemove));

        for (Section section : hiddenSectionsToRemove) {
            hiddenSections.remove(section);
        }

        for (Section section : sectionsToRemove) {
            removeSection(section);
        }
    }

    /**
     * Syncs changed user state with server.
     * If the app is not online the state will remain dirty until the next opportunity for sync.
     *
     * @param stateChanger A change if caller wants one made immediately. Or null if nothing has changed.
     * @return true if the sync is in progress (or would be if given a chance)
     */
    public final boolean syncUserState(final StateChanger stateChanger) {
        synchronized (lock) {

            // The changer runs first, under the lock, even when no sync follows, so its in-memory
            // edit stays in every case. The checks below only decide whether a state is sent.
            boolean changed = stateChanger == null || stateChanger.apply();
            // Not logged in (empty user), nothing to sync
            if (!hasUid()) {
                return false;
            }

            // Already updating, or nothing has changed
            if (syncInProgress || !changed) {
                return false;
            }

            // Sanity check, if we have a single section something is clearly wrong
            if (sections.size() <= 1) {
                log.warning("not sync'ng after state change: there's only %d sections on client!",
                        sections.size());
                return false;
            }

            // The copy of userState receives each section's TocSection except cover stories, in
            // list order.
            pendingState = new UserState(userState);
            // User$3 stores this, so User$11 can restart the sync after the app restarts.
            syncNeededTime = System.currentTimeMillis();
            for (Section section : sections) {
                if (section != coverStoriesSection) {
                    pendingState.addSection(section.tocSection);
                }
            }

            // Defer server sync if offline.
            if (NetworkManager.instance.isOnline()) {
                // A 5000 ms debounce. Another change within 5 s rebuilds pendingState, and
                // scheduleSync cancels the armed timer and arms a new one, so one send covers both
                // changes.
                scheduleSync(5000L);
            }
            // While offline the pending state is kept and persisted below, but no timer is armed
            // until scheduleSync is called again.
        }

        // Runs outside the lock and stores the sync time.
        flipboardManager.runDatabaseTask("userstate", true, new User$3(this));

        return true;
    }

    /**
     * Cancels any armed timer and arms a new User$4 only while a state is pending; syncUserState
     * and onAppResumed call it with 5000.
     */
    final void scheduleSync(long delayMs) {
        synchronized (lock) {
            if (syncTimerTask != null) {
                syncTimerTask.cancel();
            }
            if (pendingState != null) {
                syncTimerTask = new User$4(this);
                flipboardManager.sharedTimer.schedule(syncTimerTask, delayMs);
            }
        }
    }

    /**
     * Sends the given state to the server.
     */
    void sendUserState(UserState state) {
        Flap flap = FlipboardManager.sharedInstance.getFlap();
        // User$5 holds the sent state, so it can become userState once the server accepts it.
        User$5 observer = new User$5(this, state);
        new UserStateRequest(flap, this).put(state, observer);
    }

    /**
     * Last value passed to setSyncState; SYNC_STARTED means a GET is running and stops addListener
     * from starting another.
     */
    private User$Message syncState;

    /**
     * Adds a listener to observe changes in user sync state and starts a sync
     * unless one is running.
     *
     * @param observer
     */
    public final void addListener(MessageListener observer) {
        final Flap mCommunicator = FlipboardManager.sharedInstance.getFlap();

        if (observer != null) {
            synchronized(observers) {
                observers.add(observer);
                addObserver(observer);
            }
        }

        if (!hasUid()) {
            setSyncState(User$Message.SYNC_FAILED);
        } else {
            switch (syncState) {
                case SYNC_STARTED:
                    Log logger = Log.main;
                    break;
                default:
                    setSyncState(User$Message.SYNC_STARTED);
                    // -1 stands for having no state.
                    final int rev = userState == null ? -1 : userState.getRevision();
                    User$6 syncObserver = new User$6(this);

                    new UserStateRequest(mCommunicator, User.this).get(rev, syncObserver);

                    break;
            }
        }
    }

    /**
     * Marks all loaded sections for refresh and starts a refresh.
     */
    public final void refreshSections(boolean alreadyMarked) {

        // Offline, or while the manager is refreshing, nothing is marked.
        if (!NetworkManager.instance.isOnline()) {
            return;
        } else if (flipboardManager.isRefreshing()) {
            return;
        }

        for (Section section : sections) {
            // Placeholder sections stay untouched.
            if (!section.meta.isPlaceHolder) {
                section.isClosed = true;
            }
        }

        updateLastRefresh();
        flipboardManager.refreshSections(alreadyMarked);
    }

    /**
     * If current in-memory user data is stale, re-get cover stories to see if it still
     * has new items.
     */
    public final boolean refreshIfStale(long timeout) {
        // Returns true only when a cover stories load was started. With a timeout of 600,000 ms
        // and a refresh 4 minutes ago, 240,000 is below the timeout, so false is returned.
        long now = System.currentTimeMillis();
        if (now - lastRefreshTime < timeout) {
            long age = (now - lastRefreshTime) / 1000;
            return false;
        } else if (!NetworkManager.instance.isOnline()) {
            return false;
        } else if (flipboardManager.isRefreshing()) {
            return false;
        } else if (NetworkManager.instance.isOnDemand()) {
            return false;
        } else {
            SectionLoader task = flipboardManager.getFlap().createSectionLoader(this, false);
            // Only cover stories is loaded.
            task.addSection(coverStoriesSection, null, null);
            task.start();
            // Updated when the load starts, so a further call within the timeout returns false
            // even if this load fails.
            updateLastRefresh();
            return true;
        }
    }

    /**
     * Kept in milliseconds here and stored in seconds by User$8.
     */
    public final void updateLastRefresh() {
        lastRefreshTime = System.currentTimeMillis();
        flipboardManager.runDatabaseTask("userstate", true, new User$8(this));
    }

    /**
     * The request runs on the background scheduler. User$9 handles the response and User$10 the
     * errors, and callback may be null.
     */
    public final void fetchUserInfo(final ResultObserver callback) {
        lastInfoTime = System.currentTimeMillis();
        FlapService.getFlapNetwork().userInfo(getRevision()).subscribeOn(
                FlipboardManager.backgroundScheduler).doOnError(new User$10(this, callback)).subscribe(new User$9(this, callback));
    }

    /**
     * Observers hear the message first. On a final outcome, every listener added through
     * addListener is then removed, while observers added by other means stay.
     */
    void setSyncState(User$Message msg) {
        syncState = msg;
        notifyObservers(msg, null);

        switch (msg) {
            case SYNC_FAILED:
            case SYNC_SUCCEEDED:
                synchronized(observers) {
                    for (MessageListener<User, User$Message, Object> o : observers) {
                        removeObserver(o);
                    }
                    observers.clear();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Makes sure the user has a row in the userstate table.
     */
    private void loadUserState() {
        // A user without a uid has no row.
        if (!hasUid()) {
            return;
        }

        flipboardManager.runDatabaseTask("userstate", true, new User$13(this));
    }

    /**
     * Persists the current user state.
     */
    final void saveUserState() {
        // Does nothing without a uid; User$14 updates or inserts the row.
        if (!hasUid()) {
            return;
        }

        flipboardManager.runDatabaseTask("userstate", true, new User$14(this));
    }

    /**
     * Returns the revision of the current user state copy.
     */
    final int getRevision() {
        // -1 means no state, so any server revision of 0 or more compares as newer.
        return userState == null ? -1 : userState.getRevision();
    }

    /**
     * Forces all private sections associated with account to refresh. With a null account,
     * placeholder sections whose service now has an account are refreshed.
     *
     * @param account social account
     */
    final void refreshSectionsForAccount(Account account) {
        // With an account, that service's private sections are closed for refresh. With null,
        // placeholders whose service now has an account stop being placeholders. The manager
        // refresh starts once, and only when a section matched.
        boolean requestSectionsRefresh = false;
        for (final Section section : sections) {
            if (account == null) {
                if (section.meta.isPlaceHolder && hasAccount(section.tocSection.service)) {
                    section.setPlaceholder(false);
                    section.isClosed = true;
                    requestSectionsRefresh = true;
                }
            } else {
                if (section.tocSection._private && section.tocSection.service.equals(account.getService())) {
                    section.isClosed = true;
                    requestSectionsRefresh = true;
                }
            }
        }
        if (requestSectionsRefresh) {
            flipboardManager.refreshSections(false);
        }
    }

    /**
     * Handles three cases by revision. Equal revisions: only placeholders are checked. Server
     * state unmodified and older: the local state keeps its data but takes the server's revision
     * number, so local 5 and server 3 leave local at 3. Otherwise the server state replaces
     * userState and the section list is rebuilt to match it. A state without a state object is
     * logged as unwanted and ignored. So is a state without sections in the last case.
     */
    final void applyServerState(final UserState state) {
        if (state.state == null) {
            UsageLogger.logEvent(UsageEvent$EventAction.unwanted, "invalid_state_in_syncUserState_pre");
            return;
        }

        // SYNC CHECK A: compare states
        final int currentRev = getRevision();
        if (state.getRevision() == currentRev) {
            Integer.valueOf(currentRev);
            refreshSectionsForAccount(null);
        } else if (state.state.unmodified && state.getRevision() < currentRev) {
            Integer.valueOf(currentRev);
            Integer.valueOf(state.getRevision());
            UsageLogger.logEvent(UsageEvent$EventAction.unwanted, "syncUserState_unmodified_but_different_revision");
            userState.state.revision = state.state.revision;
        } else {
            if (state.state.data == null || state.state.data.tocSections == null || state.state.data.tocSections.isEmpty()) {
                UsageLogger.logEvent(UsageEvent$EventAction.unwanted, "invalid_state_in_syncUserState_post");
                return;
            }

            userState = state;

            // It's definitely not stale now!
            syncNeededTime = 0;

            saveUserState();

            // Build a set of remoteIds
            Set<String> newRemoteids = new HashSet<String>();
            for (TocSection s : state.state.data.tocSections) {
                newRemoteids.add(s.remoteid);
            }

            // SYNC CHECK B: Looks bad, don't nuke all sections
            if (newRemoteids.size() == 0) {
                log.warning("refusing to nuke all my sections on a user sync: %s", state);
                return;
            }

            // Signal we don't need to sync
            syncInProgress = true;
            FlipboardManager manager = FlipboardManager.sharedInstance;
            // The finally block resets syncInProgress even if an exception escapes.
            try {
                boolean refresh = false;
                boolean indexesChanged = false;

                // Remove sections not in the remote set
                for (int k = sections.size() - 1; k >= 0; k--) {
                    // Walks from the end so removals keep the lower indexes valid; library
                    // sections are never removed here.
                    final Section s = sections.get(k);
                    if (!s.tocSection.isLibrarySection && !newRemoteids.contains(s.tocSection.remoteid) && !newRemoteids.contains(s.tocSection.remoteid)) {
                        boolean shouldSaveUserState = false;
                        // With syncInProgress set, syncUserState still applies the in-memory
                        // removal in User$31 but returns false. removeSection therefore skips its
                        // database delete and events here.
                        removeSection(s, false, shouldSaveUserState, null);
                    }
                }

                // Cover stories keeps position 0
                int position = 1;
                // Positions follow the server's order, starting at 1.
                for (TocSection remoteSection : state.state.data.tocSections) {
                    Section newSection = new Section(remoteSection);

                    // Insert or find existing
                    Section localSection = insertSection(newSection, -1, false, false, false, null);

                    // Identity, not equality: getting the same object back means no matching
                    // section existed.
                    boolean isNew = localSection == newSection;

                    refresh |= isNew;
                    // Update sections' indexes
                    if (localSection.position != position) {
                        localSection.position = position;
                        // Each changed position is written at once.
                        saveSection(localSection);
                        indexesChanged = true;
                    }

                    // A new section whose remote id names a configured service becomes a
                    // placeholder until the user has that account. An existing placeholder whose
                    // account now exists is reopened and triggers a refresh.
                    if (isNew && manager.hasService(localSection.tocSection.remoteid) && !hasAccount(localSection.tocSection.remoteid)) {
                        localSection.setPlaceholder(true);
                    } else if (!isNew && localSection.meta.isPlaceHolder && hasAccount(localSection.tocSection.remoteid)) {
                        localSection.setPlaceholder(false);
                        localSection.isClosed = true;
                        refresh = true;
                    } else if (isNew) {
                        localSection.isClosed = true;
                    }
                    position++;
                }

                // A reorder is sorted and announced with the user as the argument; new sections
                // without a reorder are announced with null.
                if (indexesChanged) {
                    sortSections();
                    messageBus.post(new UserEvent(User$Message.SECTIONS_CHANGED, this, null, null));
                    notifyObservers(User$Message.SECTIONS_CHANGED, this);
                } else if(refresh) {
                    messageBus.post(new UserEvent(User$Message.SECTIONS_CHANGED, this, null, null));
                    notifyObservers(User$Message.SECTIONS_CHANGED, null);
                }

                // New or reopened sections start a manager refresh and a fetch of all sections.
                if (refresh) {
                    manager.refreshSections(false);
                    FlipboardManager.sharedInstance.fetchSections(sections);
                }

                // The manager is told even when no section changed.
                manager.userStateChanged(User.this);
            } finally {
                syncInProgress = false;
            }
        }
    }

    /**
     * Loads the user's sections from the local database.
     */
    private void loadSections() {

        // Filled by User$15 with private sections whose service has no account.
        final List<Section> strandedSections = new ArrayList<Section>();

        // Flag sections as most likely stale, in case we can't get it from remote server.
        final FlipboardManager flipboardManager = FlipboardManager.sharedInstance;
        // 10 × 60,000 = 600,000 ms; with lastRefreshTime still 0, as when no row was read, the
        // sections count as stale.
        final boolean stale = System.currentTimeMillis() - lastRefreshTime >= 10 * DateUtils.MINUTE_IN_MILLIS;
        flipboardManager.runDatabaseTask("sections", true, new User$15(this, strandedSections, stale));

        Integer.valueOf(sections.size());

        // Create the cover stories section if none was loaded.
        if (coverStoriesSection == null) {
            // Created with its fixed remote id and added in the background by User$16.
            coverStoriesSection = new Section("auth/flipboard/coverstories", "Cover Stories", "", "", false);
            FlipboardManager.sharedInstance.runInBackground("User:loadSections", new User$16(this));
            coverStoriesSection.isClosed = true;
        }

        // Re-order sections into something sane, if necessary.
        sortSections();

        // Force the cover stories to the front (index=0).
        if (coverStoriesSection.position != 0) {
            // For example, after sorting [A 1, B 2, cover 3] the list becomes [cover, A, B] with
            // positions 0, 1, 2.
            sections.remove(coverStoriesSection);
            sections.add(0, coverStoriesSection);

            // Ensure indices are correct.
            int newIndex = 0;
            for (Section s : sections) {
                s.position = newIndex++;
            }
        }

        // Delete stranded sections from the database and sync the user state.
        if (strandedSections.size() > 0) {
            // Stranded rows are deleted, and a sync is started because the section list changed.
            flipboardManager.runDatabaseTask("sections", new User$17(this, strandedSections));

            syncUserState(null);
        }

        // Announced on every load.
        messageBus.post(new UserEvent(User$Message.SECTIONS_CHANGED, this, null, null));
        notifyObservers(User$Message.SECTIONS_CHANGED, this);
    }

    /**
     * Lists of 0 or 1 sections are left as they are. Otherwise a new sorted CopyOnWriteArrayList
     * replaces the field, and Arrays.sort keeps equal positions in their earlier order.
     */
    final void sortSections() {
        if (sections.size() > 1) {
            Section[] sectionArray = new Section[sections.size()];
            sections.toArray(sectionArray);
            Arrays.sort(sectionArray, new User$18(this));

            sections = new CopyOnWriteArrayList<Section>(sectionArray);
        }
    }

    /**
     * No duplicate check; adding the same section twice keeps both entries.
     */
    public final void addHiddenSection(Section oldSection) {
        hiddenSections.add(oldSection);
    }

    public final void clearHiddenSections() {
        hiddenSections.clear();
    }

    public final Section addSection(Section section) {
        return addSection(section, null);
    }

    /**
     * An equal section already present is removed first, and the given one is inserted at its old
     * index. With no match, location ends at the size and the section is appended. A match at
     * index 0 is appended too, since User$21 treats 0 as append.
     */
    public final Section addSection(Section section, String navFrom) {
        Section sectionToBeRemoved = null;

        int location = 0;
        for (Section s : sections) {
            if (s.isSameSection(section)) {
                sectionToBeRemoved = s;
                break;
            }
            ++location;
        }

        if (sectionToBeRemoved != null) {
            // Sync is on, so this removal sends an unsubscribe event.
            removeSection(sectionToBeRemoved, false, true, navFrom);
        }

        return insertSection(section, location, true, true, true, navFrom);
    }

    /**
     * The arguments shift on the way. save becomes the populate of insertSection, which turns on
     * the subscribe event, and populate becomes isUserInitiated. The save of insertSection itself
     * is always true.
     */
    public final Section addSectionAndNotify(Section section, boolean save, boolean populate, String navFrom) {
        return insertSection(section, -1, true, save, populate, navFrom);
    }

    /**
     * For a profile section with an author id, the follow request is sent. The local follow flag
     * is set before the response either way, and User$20 restores it on failure. The section is
     * then added whether or not it is a profile.
     */
    public final Section followAuthorSection(final Section section, boolean moveExisting, boolean save, String navFrom) {
        if (section != null) {
            if (section.isProfile()) {
                final boolean originallyFollowing = section.tocSection.isFollowingAuthor;
                final String authorUserId = section.tocSection.userid;
                if (authorUserId != null) {
                    final List<String> authorIds = Collections.singletonList(authorUserId);
                    FlapService.getFlapNetwork().follow(authorIds, section.tocSection.service, null,
                            new User$20(this, authorIds, section, section, originallyFollowing, navFrom));
                }
                section.tocSection.isFollowingAuthor = true;
                messageBus.post(new UserEvent(User$Message.FOLLOWING_CHANGED, User.this, section, null));
                notifyObservers(User$Message.FOLLOWING_CHANGED, section);
            }
        }
        return addSectionAndNotify(section, moveExisting, save, navFrom);
    }

    /**
     * Adds the section unless an equal one is already in the list.
     *
     * @return the existing section or the given one
     */
    private Section insertSection(Section section, int depth, boolean save, boolean populate, boolean isUserInitiated, String navFrom) {
        // Kept so that the given object, not an equal one, is returned after insertion.
        Section original = section;
        section.getTitle();
        Integer.valueOf(depth);

        // Section already exists
        for (Section s : sections) {
            // Returning the existing object lets callers such as applyServerState tell a new
            // section from a known one by identity.
            if (s.isSameSection(section)) {
                return s;
            }
        }

        // User$21 inserts the section in memory even when no sync follows; depth is its insert
        // index, with 0 or -1 meaning append.
        syncUserState(new User$21(this, section, depth));

        // Taken before the section is stored, from the items it already holds.
        final boolean hasImage = section.items != null && section.items.size() > 0;

        // Save the section to the database
        flipboardManager.runDatabaseTask("sections", true, new User$22(this, section, populate, navFrom));

        SectionStorage.add(section);

        section.addObserver(sectionListener);

        messageBus.post(new UserEvent(User$Message.SECTION_ADDED, this, section, null));
        notifyObservers(User$Message.SECTION_ADDED, section);

        // moveSections renumbers and announces; without save, a user-initiated insert still
        // announces SECTIONS_CHANGED.
        if (save) {
            moveSections(sections, isUserInitiated);
        } else if (isUserInitiated) {
            messageBus.post(new UserEvent(User$Message.SECTIONS_CHANGED, this, null, null));
            notifyObservers(User$Message.SECTIONS_CHANGED, null);
        }

        // Pick the cover item if the section has items.
        if (hasImage) {
            section.pickTocItem(null);
        }

        // Fetch the section unless it is already fetching or is the cover stories.
        if (isUserInitiated && !section.inProgress.get() && !section.isCoverStories()) {
            FlipboardManager.sharedInstance.fetchSections(Collections.singletonList(section));
        }

        return original;
    }

    /**
     * Walks SectionsToChooseFrom and adds the preselected entries after skipping the first skip of
     * them. When the second entry of that list is reached, counting all entries, every chosen
     * section that names a configured service is added as a placeholder. The remaining chosen
     * sections are added at the end. With fewer than two entries to choose from, no placeholders
     * are added. For example, with skip 1 and preselected A, B, C, A is skipped and B and C are
     * added.
     */
    public final void addFirstRunSections(ConfigFirstLaunch first_launch_config, int skip, String sectionLink) {
        List<FirstRunSection> chosenList;
        // The topic picker's defaults are used unless the picker is disabled or has none.
        if (!FlipboardApplication.instance.topicPickerDisabled && first_launch_config.TopicPickerDefaultSections != null) {
            chosenList = first_launch_config.TopicPickerDefaultSections;
        } else {
            chosenList = first_launch_config.DefaultSections;
        }
        int addedSections = 0;
        int addNonPersonalizedSections = 2;
        for (FirstRunSection section : first_launch_config.SectionsToChooseFrom) {
            if (section.preselected) {
                if (skip > 0) {
                    skip--;
                } else {
                    Section sectionObj = new Section(section, section.title);
                    addSectionAndNotify(sectionObj, true, true, sectionLink);
                    sectionObj.isClosed = true;
                }
            }
            if (++addedSections == addNonPersonalizedSections) {
                for (FirstRunSection section2 : chosenList) {
                    if (FlipboardManager.sharedInstance.hasService(section2.remoteid)) {
                        Section autoSection = new Section(section2.remoteid, section2.title, section2.remoteid, null, false);
                        autoSection.setPlaceholder(true);
                        addSectionAndNotify(autoSection, true, true, sectionLink);
                    }
                }
            }
        }
        for (FirstRunSection section3 : chosenList) {
            if (!FlipboardManager.sharedInstance.hasService(section3.remoteid)) {
                Section s = new Section(section3, section3.title);
                addSectionAndNotify(s, true, true, sectionLink);
                s.isClosed = true;
            }
        }
    }

    /**
     * Deletes the stored section data and removes all sections.
     */
    public final void removeAllSections() {
        // Both section storage directories are deleted before the sections are removed; cover
        // stories remains.
        FileUtil.delete(SectionStorage.primaryStore().dir);
        FileUtil.delete(SectionStorage.secondaryStore().dir);

        syncUserState(new User$24(this));
    }

    public final void saveSection(final Section section) {
        // The start time is passed on for the elapsed-time value in User$25.
        long time = System.currentTimeMillis();
        flipboardManager.runDatabaseTask("sections", new User$25(this, section, time));
    }

    /**
     * With hasCover, the indexes are counted without cover stories and shifted by one, so 0 to 2
     * becomes 1 to 3. Any index that is 0 afterwards would touch cover stories and is refused.
     * True means the move was posted, not that it happened, since User$27$1 may still find the
     * indexes out of range.
     */
    public final boolean moveSection(int fromIndex, int toIndex, boolean hasCover) {
        // Shift the indexes past the cover stories section.
        if (hasCover) {
            fromIndex = fromIndex >= 0 ? fromIndex + 1 : fromIndex;
            toIndex = toIndex >= 0 ? toIndex + 1 : toIndex;
        }

        if (fromIndex == 0 || toIndex == 0) {
            return false;
        }

        FlipboardManager.sharedInstance.runInBackground("User:MoveSection", new User$27(this, fromIndex, toIndex));
        return true;
    }

    /**
     * An empty list does nothing. Otherwise User$28 renumbers under syncUserState and fills
     * sectionsToBeMoved at once. Moved sections are announced and their positions written after a
     * delay of 1000. When nothing moved, SECTIONS_CHANGED is sent only if syncToServer is set.
     */
    public final void moveSections(List<Section> list, boolean syncToServer) {
        if (list.size() == 0) {
            return;
        }

        final List<Section> sectionsToBeMoved = new ArrayList<Section>();
        syncUserState(new User$28(this, list, sectionsToBeMoved));

        if (sectionsToBeMoved.size() > 0) {
            messageBus.post(new UserEvent(User$Message.SECTIONS_CHANGED, this, null, null));
            notifyObservers(User$Message.SECTIONS_CHANGED, null);

            Integer.valueOf(sectionsToBeMoved.size());
            flipboardManager.postDelayedWithDelayFirst(1000, new User$29(this, sectionsToBeMoved));
        } else if (syncToServer) {
            messageBus.post(new UserEvent(User$Message.SECTIONS_CHANGED, this, null, null));
            notifyObservers(User$Message.SECTIONS_CHANGED, null);
        }
    }

    /**
     * The section is removed with notification and sync first. Then, for a profile, the unfollow
     * is sent under the "flipboard" service and the follow flag is cleared before the response;
     * User$30 restores it on failure. The unfollow goes out even if the removal failed, and the
     * result is the removal's.
     */
    public final boolean unfollowAuthor(final Section section, String fromSectionRemoteId) {
        boolean shouldRemoveSection = true;
        boolean removed = removeSection(section, shouldRemoveSection, shouldRemoveSection, fromSectionRemoteId);

        if (section.isProfile()) {
            final boolean originallyFollowing = section.isFollowedAuthor();
            final List<String> authorIds = Collections.singletonList(section.tocSection.userid);
            FlapService.getFlapNetwork().unfollow(authorIds, "flipboard", null, new User$30(this, section, originallyFollowing));
            section.tocSection.isFollowingAuthor = false;
            messageBus.post(new UserEvent(User$Message.FOLLOWING_CHANGED, User.this, section, null));
            notifyObservers(User$Message.FOLLOWING_CHANGED, section);
        }

        return removed;
    }

    public final boolean removeSection(Section section) {
        return removeSection(section, true, true, null);
    }

    /**
     * Replaces, in place, the first magazine with an equal target, and sends MAGAZINES_CHANGED
     * even when none matched; magazines must be non-null.
     */
    public final void updateMagazine(Magazine magazine) {
        for (int i = 0; i < magazines.size(); i++) {
            Magazine m = magazines.get(i);
            if (m.magazineTarget.equals(magazine.magazineTarget)) {
                magazines.remove(i);
                magazines.add(i, magazine);
                break;
            }
        }
        messageBus.post(new UserEvent(User$Message.MAGAZINES_CHANGED, User.this, null, null));
        notifyObservers(User$Message.MAGAZINES_CHANGED, null);
    }

    /**
     * Prepends the magazine; nothing happens while magazines is null.
     */
    public final void addMagazine(Magazine magazine) {
        if (magazines != null) {
            magazines.add(0, magazine);
            messageBus.post(new UserEvent(User$Message.MAGAZINES_CHANGED, User.this, null, null));
            notifyObservers(User$Message.MAGAZINES_CHANGED, null);
        }
    }

    /**
     * Cover stories is never removed. The database delete, storage removal and events happen only
     * when syncUserState returns true, so a removal without a uid changes memory only.
     */
    public final boolean removeSection(final Section section, boolean notifySectionsChanged, boolean sync, String fromSectionRemoteId) {
        if (section == coverStoriesSection) {
            return false;
        }

        boolean success = syncUserState(new User$31(this, section, sync, fromSectionRemoteId));

        if (success) {
            flipboardManager.runDatabaseTask("sections", true, new User$32(this, section));
            SectionStorage.remove(section);

            if (notifySectionsChanged) {
                // With notifySectionsChanged set, positions are renumbered through moveSections;
                // otherwise only SECTIONS_CHANGED is sent.
                moveSections(sections, true);
            } else {
                messageBus.post(new UserEvent(User$Message.SECTIONS_CHANGED, this, null, null));
                notifyObservers(User$Message.SECTIONS_CHANGED, null);
            }

            // Read by hasRemovedSection.
            FlipboardManager.sharedInstance.prefs.edit()
                    .putBoolean("user_has_removed_section", true).apply();

            section.sectionId = 0;
            messageBus.post(new UserEvent(User$Message.SECTION_REMOVED, User.this, section, null));
            notifyObservers(User$Message.SECTION_REMOVED, section);
        }

        return success;
    }

    /**
     * Logs a mute usage event and mutes the item's author for the source section, or with a null
     * section id when there is no source section.
     */
    public final void muteAuthor(FeedItem item, Section sourceSection) {
        UsageEventFactory.create(UsageEvent$EventCategory.social, UsageEvent$EventAction.mute, sourceSection, item, null).submit();
        UserState$MutedAuthor author = new UserState$MutedAuthor();
        author.authorID = item.userid;
        author.authorUsername = item.authorUsername;
        author.authorDisplayName = ItemDisplayUtil.getAuthorName(item);
        author.serviceName = item.service;

        // mute at section level
        String sectionID = sourceSection != null ? sourceSection.tocSection.remoteid : null;
        muteAuthors(Collections.singletonList(author), sectionID);
        messageBus.post(new UserEvent(User$Message.MUTED_AUTHORS_CHANGED, User.this, null, null));
        notifyObservers(User$Message.MUTED_AUTHORS_CHANGED, null);
    }

    /**
     * clearSectionCallbacks has every section pick its cover item again, and the
     * SourceMutedMessage is posted from the UI thread.
     */
    public final void muteAuthors(final List<UserState$MutedAuthor> authorInfoList, final String sectionID) {
        syncUserState(new User$33(this, authorInfoList, sectionID));
        clearSectionCallbacks();
        FlipboardManager.sharedInstance.runOnUiThread(new User$35(this));
    }

    /**
     * Unlike muteAuthors, this posts MUTED_AUTHORS_CHANGED itself; on the muting side, muteAuthor
     * does it.
     */
    public final void unmuteAuthors(final List<UserState$MutedAuthor> authorInfoList, final String sectionID) {
        Log logger = Log.main;
        syncUserState(new User$39(this, authorInfoList, sectionID));
        clearSectionCallbacks();
        messageBus.post(new UserEvent(User$Message.MUTED_AUTHORS_CHANGED, this, null, null));
        notifyObservers(User$Message.MUTED_AUTHORS_CHANGED, null);
    }

    /** Hides the items of a source domain, as muteAuthors does for authors. */
    public final void muteSource(String domain) {
        // Works like muteAuthors: sync the change, have cover items picked again, then post a
        // SourceMutedMessage on the UI thread.
        syncUserState(new User$36(this, domain));
        clearSectionCallbacks();
        FlipboardManager.sharedInstance.runOnUiThread(new User$37(this));
    }

    /**
     * Checks run in this order. A status item is hidden by the preference even with no user state.
     * Next come the authors of the item, its primary item and its original item, each of which is
     * also hidden by a hidden source URL. The source domain is checked last. For example, a repost
     * whose original's author is muted is itself muted.
     */
    public final boolean isItemMuted(FeedItem item, String sectionId) {
        if (!showStatusUpdates && item.isStatus()) {
            return true;
        }
        if (userState == null) {
            return false;
        }
        if (isAuthorMuted(item, sectionId)) {
            return true;
        }
        FeedItem primaryItem = item.getPrimaryItem();
        if (primaryItem != item && isAuthorMuted(primaryItem, sectionId)) {
            return true;
        }
        FeedItem originalItem = item.getOriginal();
        if (originalItem != item && isAuthorMuted(originalItem, sectionId)) {
            return true;
        }
        if (item.sourceDomain != null && userState.state != null && userState.state.data != null) {
            return userState.state.data.mutedSourceDomains.contains(item.sourceDomain);
        }
        return false;
    }

    /**
     * Needs a non-null userState, which isItemMuted checks first. The pooled probe is filled from
     * the item and returned to the pool after the check.
     */
    private boolean isAuthorMuted(FeedItem item, String sectionId) {
        UserState$MutedAuthor objn = authorPool.obtain(UserState$MutedAuthor.class,
                UserState$MutedAuthor.class);
        // The pool may hand back nothing, in which case a fresh probe is made.
        if (objn == null) {
            objn = new UserState$MutedAuthor();
        }

        objn.authorID = item.userid;
        objn.authorUsername = item.authorUsername;
        objn.authorDisplayName = item.authorDisplayName;
        objn.serviceName = item.service;
        boolean authorMuted = userState.isAuthorMuted(objn, sectionId) || (item.sourceURL != null
                && userState.isHiddenURL(item.sourceURL));

        authorPool.release(UserState$MutedAuthor.class, objn);
        return authorMuted;
    }

    public final void hideItem(FeedItem item) {
        final String url = item.sourceURL;
        // An item without a source URL cannot be hidden.
        if (url != null) {
            syncUserState(new User$40(this, url, item));
        }
    }

    /**
     * Each section picks its cover item again, with no completion callback, so items just muted
     * stop being shown as covers.
     */
    private void clearSectionCallbacks() {
        for (Section section : sections) {
            section.pickTocItem((Runnable) null);
        }
    }

    /**
     * A User$1 instance created in the constructor, attached to every stored section and detached
     * by User$31.
     */
    final Observer<Section, Section$Message, Object> sectionListener;

    public final UserState copyUserState() {
        return new UserState(userState);
    }

    /**
     * Returns the first service, in the manager's serviceList order, that has an account; null
     * without a user state.
     */
    public final ConfigService getActiveConfigService() {
        if (userState != null) {
            for (final ConfigService service : flipboardManager.serviceList) {
                if (getAccount(service.id) != null) {
                    return service;
                }
            }
        }
        return null;
    }

    public final String getActiveServiceId() {
        ConfigService service = getActiveConfigService();
        return service == null ? null : service.id;
    }

    /**
     * Only server-provided subscription services get a state; null otherwise. A subscribed and
     * entitled account gives "subscribed", and a subscribed account without entitlement gives
     * "needsUpgrade". No subscription, or no account, gives "needsSubscription".
     */
    public final String getSubscriptionState(String serviceName) {
        ConfigService service = flipboardManager.getConfigService(serviceName);
        if (service.fromServer && service.isSubscriptionService) {
            final Account account = getAccount(service.id);
            if (account != null) {
                if (account.isSubscriber()) {
                    if (account.isEntitled()) {
                        return "subscribed";
                    }
                    return "needsUpgrade";
                }
                return "needsSubscription";
            }
            return "needsSubscription";
        }
        return null;
    }

    /**
     * Entitlement is checked before subscription, so an entitled subscriber reports "entitled"; no
     * account gives "unauthenticated".
     */
    public final String getEntitlementState(String accountService) {
        final Account account = getAccount(accountService);
        if (account != null) {
            if (account.isEntitled()) {
                return "entitled";
            }

            if (account.isSubscriber()) {
                return "subscribed";
            }

            return "authenticated";
        }

        return "unauthenticated";
    }

    public final String getSubscriptionLevel(String serviceName) {
        final Account account = getAccount(serviceName);
        String level = null;
        if (account != null) {
            level = account.userService.subscriptionLevel;
        }
        return level;
    }

    /**
     * No uid and either no sections or cover stories first; uid "0" with [cover, A, B] still
     * counts as empty.
     */
    public final boolean isEmptyUser() {
        return !hasUid() && (sections.isEmpty() || sections.get(0).isCoverStories());
    }

    public final void clearSectionItems() {
        // One empty list is shared by every section.
        ArrayList<FeedItem> emptyList = new ArrayList<FeedItem>(0);
        for (Section section : sections) {
            section.setCurrentTocItem((FeedItem) null);
            section.setItems(emptyList);
            SectionStorage.remove(section);
        }
    }

    public final void loadFirstEmptySection() {
        // Only the first section without a current TOC item is fetched.
        for (Section section : sections) {
            if (section.currentTocItem == null) {
                section.fetchItems(true, null, (Bundle) null);
                return;
            }
        }
    }

    /**
     * When not loaded and the uid is valid, a fetch starts and an empty list is returned. When not
     * loaded and the uid is not valid, null comes back.
     */
    public final List<Magazine> getMagazines() {
        if (magazines == null && hasValidUid()) {
            fetchMagazines();
            return Collections.emptyList();
        }

        return magazines;
    }

    public final List<Magazine> getAllMagazines() {
        // A new list on each call, with own magazines before contributor ones.
        List<Magazine> all = new ArrayList<Magazine>();

        if (magazines != null) {
            all.addAll(magazines);
        }
        if (contributorMagazines != null) {
            all.addAll(contributorMagazines);
        }

        return all;
    }

    public final void setMagazines(List<Magazine> mags) {
        // null is ignored, and the current list is kept.
        if (mags != null) {
            magazines = mags;
        }
    }

    public final void fetchMagazines() {
        if (!hasValidUid()) {
            return;
        }

        // Only a call that moves the counter from 0 to 2 sends requests, so repeat calls while
        // both are pending do nothing. The requests use the uid of the manager's current user, not
        // this.uid.
        if (pendingMagazineRequests.compareAndSet(0, 2)) {
            FlapService.getFlapNetwork().getUserMagazines(FlipboardManager.sharedInstance.currentUser.uid, new User$46(this));
            FlapService.getFlapNetwork().getContributorMagazines(FlipboardManager.sharedInstance.currentUser.uid, new User$47(this));
        }
    }

    /**
     * Loads the magazines of this user from the database.
     */
    void loadMagazines() {
        // User$44 fills these lists from the magazines table, and they then replace both fields.
        ArrayList<Magazine> loadedMagazines = new ArrayList<>();
        ArrayList<Magazine> loadedContributorMagazines = new ArrayList<>();
        flipboardManager.runDatabaseTask("magazines", new User$44(this, loadedContributorMagazines, loadedMagazines));
        magazines = loadedMagazines;
        contributorMagazines = loadedContributorMagazines;
        new StringBuilder("Loaded ").append(magazines.size()).append(" magazines and ").append(contributorMagazines.size())
                .append(" contributor magazines from database");
    }

    public final void saveMagazines(final List<Magazine> magazinesList, final boolean isContributorMagazine) {
        // User$48 replaces only the rows with the given contributor flag.
        FlipboardManager.sharedInstance.runDatabaseTask("magazines", new User$48(this, isContributorMagazine, magazinesList));
    }

    /** True when the prompt to follow the app on the service was answered before. */
    public final boolean followPromptBlacklist(String service) {
        return userState != null && userState.state != null && userState.state.data != null
                && userState.state.data.flipboardCompanyFollowPromptBlacklist != null
                && userState.state.data.flipboardCompanyFollowPromptBlacklist.contains(service);
    }

    /** Stores the service in the user state, so the prompt to follow the app there is not shown again. */
    public final void addToFollowPromptBlacklist(String service) {
        syncUserState(new User$51(this, service));
    }

    /**
     * The app came back to the foreground: a state change that waited for the network is sent,
     * and the unread notification count is fetched again.
     */
    public final void onAppResumed() {
        // A change made offline has a pending state but no timer, so one is armed here with the
        // usual 5000 ms delay.
        if (pendingState != null) {
            scheduleSync(5000L);
        }
        refreshUnreadCount();
    }

    public final FLObject getPushNotificationSettings() {
        return userState == null ? null : userState.getPushNotificationSettings();
    }

    /**
     * Applied through User$49 and synced when a user state exists.
     */
    public final void setPushNotificationSettings(FLObject pushSettings) {
        syncUserState(new User$49(this, pushSettings));
    }

    public final boolean hasValidUid() {
        // Unlike hasUid, a null uid returns false here instead of throwing.
        return uid != null && !uid.equals("0");
    }

    public static boolean isNotInLaunchActivity() {
        return !LaunchActivity.isActive();
    }

    public final void logSections() {
        Log logger = Log.main;
        Integer.valueOf(sections.size());
        for (Section s : sections) {
            Log sectionLogger = Log.main;
        }
        Log endLogger = Log.main;
    }

    @Override
    public final String toString() {
        // For example, "User[uid=42: 5 sections, 3 accounts]".
        return Format.format("User[uid=%s: %d sections, %d accounts]", uid, sections.size(), accounts.size());
    }

    public final String getServiceNames() {
        // Services are joined with ", " in map iteration order; no accounts gives an empty string.
        String serviceNames = "";
        if (accounts != null && !accounts.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            Iterator<Map.Entry<String, Account>> it = accounts.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Account> entry = it.next();
                sb.append(entry.getValue().getService());
                if (it.hasNext()) {
                    sb.append(", ");
                }
            }
            serviceNames = sb.toString();
        }
        return serviceNames;
    }

    public static boolean hasRemovedSection() {
        // Set by removeSection after every successful removal.
        return FlipboardManager.sharedInstance.prefs.getBoolean(
                "user_has_removed_section", false);
    }

    public final boolean isContributorToMagazine(String remoteId) {
        if (contributorMagazines != null) {
            for (Magazine magazine : contributorMagazines) {
                if (magazine.remoteid.equals(remoteId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The service of the user's read later account, or null when there is none. */
    public final ConfigService getReadLaterService() {
        // The first read-later account, in map iteration order, decides the service.
        for (Account account : accounts.values()) {
            if (account.isReadLater()) {
                return flipboardManager.getConfigService(account.getService());
            }
        }
        return null;
    }

    /** True when any of the user's sections is a topic. */
    public final boolean hasFollowedTopics() {
        for (Section section : sections) {
            if (section.isTopic()) {
                return true;
            }
        }
        return false;
    }

    public final Magazine getMagazineByRemoteId(String remoteId) {
        // Own magazines are searched before contributor ones.
        for (Magazine magazine : getAllMagazines()) {
            if (magazine.remoteid.equals(remoteId)) {
                return magazine;
            }
        }
        return null;
    }
}
