/*
 * Shows one section's feed items as pages in a flip container, with the groups list and the
 * container's pages kept in the same order. Items arrive from the Section observer in
 * processNewItems. addItem filters them into ungroupedItems, or a top refresh parks them in
 * pendingItems while the reader is further in. addPages then groups them on a computation thread
 * and adds the pages on the main thread. The addingPages flag lets only one page build or ad
 * insertion run at a time, and most list work checks that it runs on the UI thread. Ads come from
 * a lazily created FLAdManager and go into the groups list and the container at the same index,
 * while the lifecycle callbacks measure visible and background time for the section's usage
 * events.
 */
package flipboard.gui.section;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.ArrayMap;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import flipboard.abtest.testcase.BundledHomeFeedOnboarding;
import flipboard.abtest.testcase.SwipeUpHintTest;
import flipboard.activities.ComposeActivity;
import flipboard.activities.ContentDrawerTabletActivity;
import flipboard.activities.DetailActivity;
import flipboard.activities.DetailActivityStayOnRotation;
import flipboard.activities.FlipComposeActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.ItemShareOptionsFragment;
import flipboard.activities.MagazinePreferencesActivity;
import flipboard.activities.PageFragment;
import flipboard.activities.SearchTabletActivity;
import flipboard.activities.SectionActivity;
import flipboard.activities.SettingsDensityActivity;
import flipboard.activities.SubsectionActivity;
import flipboard.analytics.DetailTracker;
import flipboard.usage.UsageEventFactory;
import flipboard.usage.UsageLogger;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLPopoverWindow;
import flipboard.gui.ImageToast;
import flipboard.gui.TextDisplay;
import flipboard.gui.dialog.BaseDialogFragment;
import flipboard.gui.dialog.CenteredDialog;
import flipboard.gui.dialog.DialogBuilder;
import flipboard.gui.dialog.FlipboardDialogFragment;
import flipboard.gui.dialog.ProgressDialogFragment;
import flipboard.gui.flipping.ChildGenerator;
import flipboard.gui.flipping.FlipContainer;
import flipboard.gui.flipping.FlippingContainer;
import flipboard.gui.item.AdItemView;
import flipboard.gui.item.DetailItem;
import flipboard.gui.section.item.AlbumItemView;
import flipboard.io.DownloadCache;
import flipboard.io.NetworkManager;
import flipboard.json.JsonMapper;
import flipboard.model.Ad;
import flipboard.model.Commentary;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Invite;
import flipboard.model.Magazine;
import flipboard.model.SectionPageTemplate;
import flipboard.model.SidebarGroup;
import flipboard.service.AcceptInviteRequest;
import flipboard.service.Account;
import flipboard.service.AdInfo;
import flipboard.service.ArticlePreloader;
import flipboard.service.DialogHelper;
import flipboard.service.FLAdManager;
import flipboard.service.FLAdManager$ImpressionEvent;
import flipboard.service.FLAdManager$Message;
import flipboard.service.FlapService;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$RootScreenStyle;
import flipboard.service.HintListener;
import flipboard.service.HintManager;
import flipboard.service.HockeyAppCrashListener;
import flipboard.service.Section;
import flipboard.service.Section$Message;
import flipboard.service.SectionSync;
import flipboard.service.User;
import flipboard.service.audio.FLAudioManager;
import flipboard.service.audio.FLAudioManager$AudioMessage;
import flipboard.toolbox.AppStateHelper;
import flipboard.toolbox.AppStateHelper$Message;
import flipboard.toolbox.Format;
import flipboard.toolbox.MessageListener;
import flipboard.toolbox.StringUtil;
import flipboard.toolbox.ViewUtil;
import flipboard.toolbox.rx.EnumFilterSubject;
import flipboard.toolbox.rx.Predicates;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.toolbox.rx.Transformers;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$DetailItemNavFrom;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.toolbox.usage.UsageEvent$SectionNavFrom;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;
import flipboard.toolbox.usage.UsageEvent$SocialCardNavFrom;
import flipboard.util.Callback2;
import flipboard.util.FlipboardNavigator;
import flipboard.util.FlipboardUtil;
import flipboard.util.ListToObservableMapper;
import flipboard.util.Log;
import flipboard.util.MeteringHelper;
import flipboard.util.MeteringHelper$AccessType;
import flipboard.util.ShareUtil;
import flipboard.util.SocialHelper;
import flipboard.util.VideoUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.hockeyapp.android.ExceptionHandler;

import rx.Observable;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Fragment that shows a section as a series of flippable pages.
 */
public final class SectionFragment extends PageFragment implements View.OnClickListener, View.OnLongClickListener, SectionPageListener {
    public static final Log templateLog = Log.getLog("templates");
    /**
     * addItem lower-cases each item's type before looking it up here, so an item typed "Video"
     * matches "video" and every entry must be lower case; the last entry is lower-cased to fit
     * that comparison. Items whose type is missing from this list are dropped instead of being
     * queued.
     */
    public static final List<String> itemTypes = Arrays.asList("post", "status", "image", "video", "album", "audio",
            "list", "section", "sectioncover", "pagebox", "group", "promotedaction", "activity",
            "synthetic-client-app-cover", "synthetic-client-profile-page", "synthetic-client-profile-summary-item",
            "synthetic-action-refresh", "native-ad", "synthetic-rate-me", "promotedVideo".toLowerCase());
    public static final List<String> feedItemTypes = Arrays.asList("post", "status", "image", "video", "album",
            "audio", "section", "sectionCover");
    public static final List<String> pageboxTypes = Arrays.asList("pageboxList", "pageboxGrid",
            "pageboxSuggestedFollows", "recommendedTopics", "pageboxAddService", "pageboxCreateAccount",
            "pageboxFindFriends", "pageboxCarousel", "pageboxCompleteProfile");
    public static final AtomicBoolean instanceFlag = new AtomicBoolean();
    /**
     * One-entry bundle holding source=layout, filled in the static block and put on detail intents
     * whenever the launch's discovery extras don't apply.
     */
    private static final Bundle defaultSourceExtras = new Bundle(1);
    /**
     * Passed to concatMap in the addPages chain, where each emitted list of page and generator
     * pairs is turned into single pairs; concatMap keeps the lists in emission order.
     */
    static final ListToObservableMapper<Pair<SectionPage, ChildGenerator>> flipSubject = new ListToObservableMapper<>();
    /**
     * Static bus shared by all instances; onCreateView subscribes with forLifecycle so each
     * subscription ends with its fragment.
     */
    public static EnumFilterSubject<SectionKeyProvider, Enum> eventBus;
    private View titleView;
    /**
     * Keeps track of the current page (the one the user is looking at).
     */
    int currentPageIndex;
    /**
     * Created only on tablets in onCreateView; on phones it stays null, every scrubber helper
     * below checks for that, and setLoadingState falls back to the loading page.
     */
    SectionScrubber scrubber;
    boolean pageTurned;
    /**
     * Created lazily by ensureAdManager under adLock once the section has items; insertAd and
     * trackAdImpressions dereference it, so their callers must make sure it exists.
     */
    FLAdManager adManager;
    /**
     * Volatile so the double-checked assignment in ensureAdManager is seen across threads; cleared
     * in onDestroyView and onDestroy after it is removed from the manager.
     */
    private volatile MessageListener<FLAdManager, FLAdManager$Message, Ad> adSubscription;
    boolean isSubsection;
    private boolean isContributorSection;
    private MessageListener<Section, Section$Message, Object> sectionSubscription;
    /**
     * Source string for usage events: set from the discovery extras or launch kind in onCreate,
     * then replaced by the argument of trackSectionViewed after each viewed event.
     */
    String navFrom;
    private String sponsoredCampaign;
    /**
     * Non-null once the profile view has been submitted, which limits trackProfileView to one
     * event per fragment.
     */
    private UsageEvent profileEvent;
    /**
     * Elapsed-realtime stamps: resumeTime when the section becomes visible, pauseTime when
     * trackSectionViewed closes the visible period; a pauseTime of 0 means no period has ended
     * yet.
     */
    private long resumeTime;
    private long pauseTime;
    /**
     * Time reported back by detail screens in the extra_result_active_time result extra; added to
     * the layout time of the next viewed event and then reset to 0.
     */
    private long activeTimeSpent;
    private int flipCount;
    /**
     * Both are set when a fetch starts from a refresh; processNewItems copies and clears them so
     * they apply only to the next batch of items.
     */
    boolean pendingRefresh;
    boolean refreshRequested;
    /**
     * Set while the fragment is paused; no pages are added then.
     */
    boolean paused;
    private FeedItem preselectedItem;
    private boolean loadingViewShown;
    /**
     * Index of the first page after the gap left by a refresh.
     */
    private int gapIndex;
    /**
     * Items from a top refresh that arrived while the reader was past the first page; addPages
     * groups this list, into a fresh group list, before it looks at ungroupedItems.
     */
    SingleThreadList<FeedItem> pendingItems;
    /**
     * Ungrouped items, in order, that should be appended to the groups we display.
     */
    SingleThreadList<FeedItem> ungroupedItems;
    /**
     * All the items we know about, in the order sent down from the server.
     */
    SingleThreadList<FeedItem> knownItems;
    /**
     * Copy-on-write list; addPages snapshots it before the grouping moves to the computation
     * thread, and restoring saved groups drops the sidebars those groups already carry.
     */
    SingleThreadList<SidebarGroup> sidebarGroups;
    public Section section;
    public boolean itemFlagged;
    /**
     * Inserted into the flip view while this section has no content yet.
     */
    NoContentPage loadingPage;
    public FlipContainer flipView;
    public MessageListener<FLAudioManager, FLAudioManager$AudioMessage, Object> audioBus;
    /**
     * Cover item currently on the first page; a refresh whose section.sectionCoverItem differs
     * from it rebuilds that page through replaceCoverGroup.
     */
    FeedItem coverItem;
    /**
     * Set by a top refresh that kept the old pages; while it is set, nukeOldPages removes the
     * pages from gapIndex on once the reader moves to a page before gapIndex.
     */
    public boolean hasGap;
    public Bundle savedState;
    /**
     * True if this section fragment was launched from a third party.
     */
    boolean launchedFromThirdParty;
    private String initialDensity;
    /**
     * Used by the fake pull to refresh implementation.
     */
    ArrayList<FeedItem> fakeItems;
    /**
     * App cover built for tab-root cover-story sections, created before any other group so the
     * first page does not have to be shifted later.
     */
    Group coverGroup;
    /**
     * Profile page kept at index 0 by insertProfileGroup; processNewItems checks it to drop the
     * profile item from a new batch.
     */
    Group profileGroup;
    private boolean isTabRoot;
    private Bundle discoveryExtras;
    /**
     * Passed via argument, used to indicate landing position on section.
     */
    int initialPageIndex;
    boolean hintDisplayed;
    private MessageListener<AppStateHelper, AppStateHelper$Message, Activity> appStateSubscription;
    /**
     * Start of the current stop period (0 while none is open) and the stop time summed so far;
     * both serve to subtract background time from the layout time.
     */
    private long backgroundStartTime;
    private long backgroundTime;
    /**
     * Set directly on the instance by newInstance rather than through the arguments bundle.
     */
    SectionFragment$FLipHintType flipHintType;
    /**
     * A flip hint on screen, dismissed at the first touch.
     */
    FLPopoverWindow pendingFlipHint;
    HintListener hintListener;
    /**
     * Runnables to run as soon as new items were added.
     */
    LinkedList<Runnable> pendingCallbacks;
    Invite contributorInvite;
    /**
     * One Group per page in container order; the insertions, removals and index lookups below
     * treat a group's index as the index of its page.
     */
    SingleThreadList<Group> groups;
    FlipboardManager flipboardManager = FlipboardManager.sharedInstance;
    /**
     * Lock for the double-checked creation of adManager and adSubscription in ensureAdManager.
     */
    private final Object adLock = new Object();
    /**
     * Counts detail opens and video plays during a visible period; reported as tap_count and reset
     * by trackSectionViewed.
     */
    private int tapCount = 0;
    /**
     * Shared with each page built here as its item-displayed counter; its value goes out as
     * number_items and is reset to 0 after each viewed event.
     */
    AtomicInteger itemCount = new AtomicInteger(0);
    final boolean isTablet = FlipboardApplication.instance.tablet;
    /**
     * Set when a top refresh is parked in pendingItems without the reader having asked for a
     * refresh.
     */
    boolean needsPageRefresh = false;
    boolean showSwipeUpHint = false;
    /**
     * Changed only by compare-and-set: onResume moves it from false to true and trackSectionViewed
     * from true to false, so enter and viewed events alternate and neither is sent twice in a row.
     */
    private AtomicBoolean isVisible = new AtomicBoolean(false);
    /**
     * Limits non-internal builds to one mismatch event per fragment; internal builds report each
     * mismatch.
     */
    private boolean sizeMismatchReported = false;
    /**
     * Held while a page build or an ad insertion runs so the two don't change groups at the same
     * time; addPages and tryInsertAdPage both take it with compareAndSet(false, true).
     */
    final AtomicBoolean addingPages;
    public final FLAudioManager audioManager;

    static {
        defaultSourceExtras.putString("source", UsageEvent$DetailItemNavFrom.layout.toString());
        eventBus = new EnumFilterSubject<>();
    }

    /**
     * Debug check that only scans in internal builds: it walks each non-ad group, remembers the
     * page each item was last seen on, shows an error toast for each repeat and returns true if
     * any repeat was found. Outside internal builds nothing is scanned, so the info toast appears
     * and false is returned. Repeats are judged by FeedItem equality as used by the map.
     */
    static boolean checkDuplicates(SectionFragment fragment) {
        Map<FeedItem, Integer> map = new ArrayMap<>();
        boolean found;
        if (FlipboardManager.sharedInstance.internalBuildFlag) {
            int pageIndex = 0;
            found = false;
            for (Group group : fragment.groups) {
                // Ad groups are skipped but pageIndex still advances, so reported page numbers
                // match positions in the flip container.
                if (!(group instanceof Group$AdGroup)) {
                    for (FeedItem item : group.items) {
                        if (map.containsKey(item)) {
                            Log mainLog = Log.main;
                            new StringBuilder("Duplicate: ").append(item.id).append("(").append(item.type)
                                    .append(") on page ").append(map.get(item)).append(" and ").append(pageIndex)
                                    .append(" while inserting page ").append(fragment.groups.size() - 1);
                            // On each repeat the section's own item list is scanned as well, to
                            // show whether the duplicate was already present in the section's
                            // items.
                            Set<FeedItem> seen = new HashSet<>();
                            for (FeedItem sectionItem : fragment.section.items) {
                                if (seen.contains(sectionItem)) {
                                    Log log = Log.main;
                                    new StringBuilder("Duplicate in section list: ").append(sectionItem.id);
                                }
                                seen.add(sectionItem);
                            }
                            ImageToast.showErrorToast((FlipboardActivity) fragment.getActivity(),
                                    "Duplicate item on page: " + map.get(item) + " and " + pageIndex);
                            found = true;
                        } else {
                            Log mainLog = Log.main;
                            new StringBuilder("Seen item id: ").append(item.id).append(" (").append(item.type)
                                    .append(") on page ").append(pageIndex);
                        }
                        // Overwrites the earlier page, so a third copy is reported against the
                        // second: copies on pages 1, 3 and 6 report "1 and 3" and then "3 and 6".
                        map.put(item, pageIndex);
                    }
                }
                pageIndex++;
            }
        } else {
            found = false;
        }
        if (!found) {
            ImageToast.showInfoToast((FlipboardActivity) fragment.getActivity(), "No duplicates detected");
        }
        return found;
    }

    /**
     * Builds a page for the group that shows only the back-to-top layout with its header hidden,
     * counting displayed items through the fragment's shared itemCount.
     */
    static SectionPage createBackToTopPage(SectionFragment fragment, Context context, Group group) {
        SectionPage page = new SectionPage(context, group, fragment.section, fragment.navFrom);
        page.setItemDisplayedCounter(fragment.itemCount);
        page.headerView.setVisibility(View.GONE);
        page.addItemView((ViewGroup) View.inflate(context, R.layout.back_to_top_page, null));
        return page;
    }

    /**
     * Splits the items of a franchise group into pages and tags each page with the franchise info.
     */
    static List<Group> createFranchiseGroups(SectionFragment fragment, FeedItem parentGroup, List list) {
        // Copy of the parent's items; pages are built from this copy, so the parent's own item
        // list is not consumed.
        List<Group> franchiseGroups = new ArrayList<>();
        List<FeedItem> remaining = new ArrayList<>(parentGroup.items);
        // Muted items are left out of franchise pages, but every item still gets its parent set.
        for (FeedItem item : parentGroup.items) {
            if (fragment.flipboardManager.currentUser.isItemMuted(item, fragment.section.tocSection.remoteid)) {
                remaining.remove(item);
            }
            item.parentGroup = parentGroup;
        }
        int pageIndex = 0;
        // The loop ends only when remaining is empty, and inside it remaining changes only through
        // createGroup, so each call has to take items out of it. Each group it returns is tagged
        // with the franchise's title, id, first section link and its position.
        while (!remaining.isEmpty()) {
            Group group = SectionGroupBuilder.createGroup(fragment.section, remaining, list, Collections.EMPTY_LIST,
                    fragment.getPageWidth(), fragment.getPageHeight());
            if (group != null) {
                FranchiseInfo franchise = new FranchiseInfo(parentGroup);
                franchise.title = parentGroup.title;
                franchise.franchiseId = parentGroup.franchiseId;
                if (parentGroup.sectionLinks != null && parentGroup.sectionLinks.size() > 0) {
                    FeedSectionLink link = parentGroup.sectionLinks.get(0);
                    franchise.remoteid = link.remoteid;
                    franchise.linkTitle = link.title;
                }
                // Positions count only groups actually built: if createGroup returns three groups,
                // their index values are 0, 1 and 2.
                franchise.index = pageIndex;
                pageIndex++;
                group.franchise = franchise;
                franchiseGroups.add(group);
            }
        }
        // Size is filled in afterwards because the page count is only known once the loop is done;
        // in the three-page example each page gets size 3.
        Iterator<Group> iterator = franchiseGroups.iterator();
        while (iterator.hasNext()) {
            iterator.next().franchise.size = franchiseGroups.size();
        }
        return franchiseGroups;
    }

    /**
     * A promoted video ad with a poster video URL is handed to an observer on the download cache
     * request for that video instead of being inserted here; without that URL the case is logged
     * as unwanted and the ad is inserted at once.
     */
    static void placePromotedVideoAd(SectionFragment fragment, Ad ad) {
        if (ad.item.posterImage != null && ad.item.posterImage.videoURL != null) {
            DownloadCache.instance.enqueue(ad.item.posterImage.videoURL, false, false)
                    .addObserver(new SectionFragment$53(fragment, ad));
        } else {
            UsageLogger.logEvent(UsageEvent$EventAction.unwanted, "promoted_video_null_while_placing");
            fragment.insertAd(ad);
        }
    }

    /**
     * Registers for the options menu so onOptionsItemSelected receives the section's menu actions.
     */
    public SectionFragment() {
        setHasOptionsMenu(true);
        addingPages = new AtomicBoolean();

        audioManager = flipboardManager.getAudioManager();
    }

    /**
     * A long press on an item opens the share options sheet. It returns false, leaving the press
     * unhandled, while a drag is in progress, while a flip is running, or before the activity
     * reports its fragments ready; otherwise it logs a long_click event and returns true so the
     * press is consumed.
     */
    @Override
    public final boolean onLongClick(View view) {
        FlipContainer container = getFlipView();
        boolean handled;
        // Long presses are ignored while a drag is under way or a flip is running.
        if (!flipboardManager.isDragging() && container != null && container.getRunningFlips() <= 0) {
            FlipboardActivity activity = (FlipboardActivity) getActivity();
            if (activity != null && activity.fragmentsReady) {
                UsageEvent.create(UsageEvent$EventAction.enter, UsageEvent$EventCategory.general)
                        .set(UsageEvent$CommonEventData.type, UsageEvent$EventAction.long_click)
                        .set(UsageEvent$CommonEventData.section_id, section.tocSection.remoteid).submit();
                CenteredDialog debugDialog;
                // The extra debug menu for the item (JSON explorer, scoring, layout tools,
                // duplicate check) is built only when useBackgroundExecutor is set and the view is
                // a DetailItem; otherwise the share sheet gets a null dialog.
                if (FlipboardManager.sharedInstance.useBackgroundExecutor) {
                    FlipContainer flipView = getFlipView();
                    debugDialog = view instanceof DetailItem
                            ? new DialogBuilder(getActivity())
                            .setItems(new String[]{"JSON Explorer", "Redo page and print scores to device log",
                                    "Get score for current box", "Remeasure current page", "Pick layout", "Check duplicates"},
                                    new SectionFragment$51(this, flipView, view)).builder.create() : null;
                } else {
                    debugDialog = null;
                }
                // The view is cast to DetailItem on both paths, so this listener expects to be
                // attached to item views only.
                FeedItem item = ((DetailItem) view).getItem();
                ItemShareOptionsFragment fragment = ItemShareOptionsFragment.newInstance(section, item,
                        UsageEvent$SocialActionNavFrom.layout, debugDialog);
                if (fragment != null) {
                    fragment.listener = new SectionFragment$1(this, view, item);
                    fragment.showSafely(activity, "item_share_options");
                    activity.getContentView().performHapticFeedback(0);
                }
                handled = true;
            } else {
                handled = false;
            }
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Packs the launch data into the arguments bundle that onCreate reads; the initial page index
     * is read back there with -1 as its default.
     */
    public static SectionFragment newInstance(String sectionId, boolean launchedFromSamsung, boolean launchedBySstream,
                                              SectionFragment$FLipHintType flipHintType, int initialPageIndex, Bundle discoveryBundle) {
        SectionFragment fragment = new SectionFragment();
        Bundle args = new Bundle();
        args.putBoolean("extra_launched_from_samsung", launchedFromSamsung);
        args.putBoolean("launched_by_sstream", launchedBySstream);
        args.putString("extra_section_id", sectionId);
        args.putBundle("extra_content_discovery_from_source", discoveryBundle);
        args.putInt("extra_initial_page_index", initialPageIndex);

        fragment.flipHintType = flipHintType;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // A bundle left in savedState is used when the system passes none, and it is cleared so it
        // applies only once.
        if (savedInstanceState == null && savedState != null) {
            savedInstanceState = savedState;
            savedState = null;
        }
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();

        String sectionId = args.getString("extra_section_id");
        // When no section matches the id, the else branch at the end finishes the activity and
        // none of the lists below are created.
        section = FlipboardManager.sharedInstance.currentUser.getSectionByRemoteId(sectionId);
        launchedFromThirdParty = args.getBoolean("extra_launched_from_samsung")
                || args.getBoolean("launched_by_sstream");

        // Registered before the section check so onDestroyView can remove it whether or not a
        // section was found.
        appStateSubscription = new SectionFragment$12(this);
        AppStateHelper.getInstance().addObserver(appStateSubscription);

        if (section != null) {
            initialPageIndex = args.getInt("extra_initial_page_index", -1);

            if (section.pageKey != null) {
                // a page key is set, so reset the section and fetch again
                section.reset();
                section.setItems((List) null);
                section.fetchItems(false, (Callback2) null, (Bundle) null);
            }
            FlipboardManager$RootScreenStyle style = FlipboardManager.sharedInstance.getRootScreenStyle();
            isTabRoot = section.isCoverStories() && style == FlipboardManager$RootScreenStyle.TAB;
            section.isPreview = false;
            initialDensity = section.getProminenceOverrideType();
            // All item and group lists are created here, so onCreateView and the later callbacks
            // depend on onCreate having found a section.
            groups = new SingleThreadList<>(new ArrayList<Group>(50));
            knownItems = new SingleThreadList<>(new ArrayList<FeedItem>(50));
            pendingItems = new SingleThreadList<>(new LinkedList<FeedItem>());
            ungroupedItems = new SingleThreadList<>(new LinkedList<FeedItem>());
            sidebarGroups = new SingleThreadList<>(new CopyOnWriteArrayList<SidebarGroup>());
            isContributorSection = section.isCoverStories() || section.isGoogleReader;
            isSubsection = section.isCoverStories();

            // Iterates a copy of the section's items. Each item enters knownItems, which
            // processNewItems compares new batches against, but only items with an id go through
            // addItem toward a page.
            List<FeedItem> boxContents = section.items != null ? new ArrayList<>(section.items) : Collections.EMPTY_LIST;
            for (FeedItem item : boxContents) {
                knownItems.add(item);
                if (item.id != null) {
                    addItem(item);
                }
            }

            // The saved index is applied before any group exists; setCurrentPageIndex then runs
            // nukeOldPages, which stops at its hasGap test because a new instance has no gap,
            // before it would touch the not yet created flipView.
            if (savedInstanceState != null) {
                int restoredIndex = savedInstanceState.getInt("current_view_index");
                setCurrentPageIndex(restoredIndex);

                ArrayList<Group> groupList = savedInstanceState.getParcelableArrayList("grouped_items");
                // For tab roots a fresh app cover is added ahead of the restored groups.
                if (isTabRoot) {
                    coverGroup = SectionGroupBuilder.createAppCoverGroup(section);
                    addGroup(coverGroup);
                }

                // Invalid saved groups are skipped. Each kept group has its items taken out of
                // ungroupedItems so they are not grouped a second time, and a sidebar group that
                // is the same page as the one the group carries is dropped.
                for (Group group : groupList) {
                    if (!group.isValid()) {
                        // an invalid group was saved, skip it
                        Log.main.warning("Restored group is not valid, skipping");
                    } else {
                        addGroup(group);
                        removeGroupFromUngrouped(group);
                        // don't want to display a sidebar that a group is attached to
                        SidebarGroup groupToRemove = null;
                        if (group.sidebarGroup != null) {
                            for (SidebarGroup sidebarGroup : sidebarGroups) {
                                if (sidebarGroup.samePage(group.sidebarGroup)) {
                                    groupToRemove = sidebarGroup;
                                    break;
                                }
                            }
                        }
                        if (groupToRemove != null) {
                            sidebarGroups.remove(groupToRemove);
                        }
                    }
                }
            }

            sectionSubscription = new SectionFragment$23(this);

            section.addObserver(sectionSubscription);

            // The discovery extras are reused later as extras on detail intents, so the sponsored
            // campaign is taken out of the bundle once it has been read.
            discoveryExtras = getArguments().getBundle("extra_content_discovery_from_source");
            if (discoveryExtras != null) {
                sponsoredCampaign = discoveryExtras.getString("sponsoredCampaign");
                if (sponsoredCampaign != null) {
                    discoveryExtras.remove("sponsoredCampaign");
                }
                if (discoveryExtras.containsKey("source")) {
                    String fromProvider = discoveryExtras.getString("source");
                    // Known source strings become nav-from names, for example "masthead" becomes
                    // fast_section_switcher; any other source is used unchanged.
                    if ("masthead".equals(fromProvider)) {
                        fromProvider = UsageEvent$SectionNavFrom.fast_section_switcher.name();
                    } else if ("contentGuide".equals(fromProvider)) {
                        fromProvider = UsageEvent$SectionNavFrom.content_guide.name();
                    } else if ("sectionItem".equals(fromProvider)) {
                        fromProvider = UsageEvent$SectionNavFrom.content_guide_brick.name();
                    }
                    navFrom = fromProvider;
                }
            }

            // These two cases override any source from the extras, and first launch takes
            // precedence over a third-party launch.
            if (BundledHomeFeedOnboarding.isFirstLaunchInHomeFeed()) {
                navFrom = UsageEvent$SectionNavFrom.first_time_startup.name();
            } else if (launchedFromThirdParty) {
                navFrom = UsageEvent$SectionNavFrom.samsung_my_magazine.name();
            }

            if (!FlipboardUtil.shouldShowLauncherIcon() && NetworkManager.instance.isWifiConnected()) {
                ((FlipboardActivity) getActivity()).checkHiddenVersionUpgrade();
            }

            // When the config allows it and the service has a company account, the follow prompt
            // may be shown, and the share count is incremented whether or not it was.
            if (flipboardManager.getConfigSetting().enableFollowFlipboardOnServiceDialog) {
                ConfigService config = flipboardManager.getConfigService(section.tocSection.service);
                if (config.flipboardCompanyAccountUserId != null) {
                    if (SocialHelper.shouldShowFollowPrompt(config)) {
                        SocialHelper.showFollowFlipboardDialog((FlipboardActivity) getActivity(), config);
                    }
                    SocialHelper.incrementShareCount(config.id);
                }
            }
        } else {
            // No section: the activity is closed and the fragment keeps no lists.
            getActivity().finish();
            Log mainLog = Log.main;
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The swipe-up hint needs the test to allow it and a launch source listed in
        // HintManager.HINT_ACTIONS; decrementSwipeUpCount removes it when an item is opened.
        showSwipeUpHint = SwipeUpHintTest.shouldShowSwipeUpHint() && discoveryExtras != null
                && HintManager.HINT_ACTIONS.contains(discoveryExtras.getString("source"));
        if (showSwipeUpHint) {
            HintManager.instance.showSwipeUpHint(getActivity(), section.tocSection.remoteid);
        }

        // Created here and installed on HintManager in onResume once pages exist.
        hintListener = new SectionFragment$34(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Cleared first so the refresh and page work below may add pages again.
        paused = false;

        if (section == null) {
            UsageLogger.logEvent(UsageEvent$EventAction.unwanted, "section_null_in_being_session");
        } else if (isVisible.compareAndSet(false, true)) {
            // Do a refresh if the time away is longer than the threshold.
            resumeTime = SystemClock.elapsedRealtime();
            // The threshold is in seconds: with AutomaticReloadMinimumTimeIntervalAway at 300 and
            // 400000 ms away, 400000 > 300000 and a fetch starts. A pauseTime of 0 means the
            // section was never left, so no reload happens, and the refresh flags are set only
            // when fetchItems reports that a fetch began.
            if (pauseTime > 0L && resumeTime - pauseTime > FlipboardManager.sharedInstance.getConfigSetting().AutomaticReloadMinimumTimeIntervalAway * 1000L
                    && section.fetchItems(false, (Callback2) null, (Bundle) null)) {
                showFetchProgress();
                pendingRefresh = false;
                refreshRequested = true;
            }
            // Sent at most once per visible period because of the compare-and-set above; paywalled
            // services also report the user's subscription state and level.
            UsageEvent impressionEvent = UsageEvent.create(UsageEvent$EventAction.enter, UsageEvent$EventCategory.section)
                    .set(UsageEvent$CommonEventData.section_id, section.tocSection.remoteid)
                    .set(UsageEvent$CommonEventData.partner_id, section.meta.partnerId)
                    .set(UsageEvent$CommonEventData.sponsored_campaign, sponsoredCampaign)
                    .set(UsageEvent$CommonEventData.nav_from, navFrom)
                    .set(UsageEvent$CommonEventData.item_density_override, section.getProminenceOverrideType())
                    .set(UsageEvent$CommonEventData.type, section.tocSection.feedType)
                    .set(UsageEvent$CommonEventData.method, "self");
            if (Account.isPaywalled(section.tocSection.service)) {
                User user = FlipboardManager.sharedInstance.currentUser;
                impressionEvent.set(UsageEvent$CommonEventData.partner_paywall_status, user.getSubscriptionState(section.tocSection.service));
                impressionEvent.set(UsageEvent$CommonEventData.partner_paywall_access_level, user.getSubscriptionLevel(section.tocSection.service));
            }
            impressionEvent.submit();

            // Ad tracking and the page-view event need a built page under the current index, so
            // they wait until groups and the view exist.
            if (flipView != null && section.hasItems() && !groups.isEmpty()) {
                int currentViewIndex = flipView.getCurrentViewIndex();
                ensureAdManager(currentViewIndex);
                trackAdImpressions(currentViewIndex);

                HintManager.instance.setHintListener(hintListener);

                SectionPage page = (SectionPage) flipView.getChildViewAt(flipView.getCurrentViewIndex());
                if (page != null) {
                    page.trackPageView();
                }
            }
        }
    }

    @Override
    public final void onPause() {
        // Set before the superclass call; addPages returns early while it is true.
        paused = true;
        super.onPause();
    }

    @Override
    public final void setMenuVisibility(boolean shown) {
        // Hiding the menu, as when another tab takes over, closes the visible period with tab as
        // the next nav source.
        if (!shown) {
            trackSectionViewed(UsageEvent$SectionNavFrom.tab);
        }
        super.setMenuVisibility(shown);
    }

    /**
     * Tracks the view of a profile section once.
     */
    final void trackProfileView() {
        // Profile sections only, once per fragment. The event type says whether the profile is the
        // user's own and whether any sidebar group whose id mentions magazine or contributor has
        // items.
        if (section.isProfile() && profileEvent == null) {
            profileEvent = UsageEvent.create(UsageEvent$EventAction.show_user_profile, UsageEvent$EventCategory.section);
            profileEvent.set(UsageEvent$CommonEventData.section_id, section.tocSection.remoteid);
            boolean hasMagazines = false;
            if (section.sidebarGroups != null) {
                for (SidebarGroup group : section.sidebarGroups) {
                    if ((group.groupId.contains("magazine") || group.groupId.contains("contributor")) && group.getItems().size() > 0) {
                        hasMagazines = true;
                        break;
                    }
                }
            }

            String type;
            if (hasMagazines) {
                type = section.isOwnProfile() ? "self_with_magazines" : "other_with_magazines";
            } else {
                type = section.isOwnProfile() ? "self_without_magazines" : "other_without_magazines";
            }
            profileEvent.set(UsageEvent$CommonEventData.type, type);
            Bundle discoveryBundle = getArguments().getBundle("extra_content_discovery_from_source");
            String fromProvider = discoveryBundle != null ? discoveryBundle.getString("source") : null;
            UsageEvent$SectionNavFrom sectionNavFrom = null;
            // An exact enum name match wins; otherwise the same legacy source strings as in
            // onCreate are mapped, and an unmatched source leaves nav_from unset.
            for (UsageEvent$SectionNavFrom nav : UsageEvent$SectionNavFrom.values()) {
                if (nav.toString().equals(fromProvider)) {
                    sectionNavFrom = nav;
                    break;
                }
            }
            if (sectionNavFrom == null) {
                if ("masthead".equals(fromProvider)) {
                    sectionNavFrom = UsageEvent$SectionNavFrom.fast_section_switcher;
                } else if ("contentGuide".equals(fromProvider)) {
                    sectionNavFrom = UsageEvent$SectionNavFrom.content_guide;
                } else if ("sectionItem".equals(fromProvider)) {
                    sectionNavFrom = UsageEvent$SectionNavFrom.content_guide_brick;
                }
            }
            if (sectionNavFrom != null) {
                profileEvent.set(UsageEvent$CommonEventData.nav_from, sectionNavFrom);
            }
            profileEvent.submit();
        }
    }

    /**
     * Remove the group's items from ungrouped items.
     */
    private void removeGroupFromUngrouped(Group group) {
        // When the group belongs to a franchise whose item was still queued, removing that one
        // item is enough; otherwise each item is removed, and for a list item the items in its
        // referredByItems are removed instead of the list item.
        if (group.franchise == null || !ungroupedItems.remove(group.franchise.item)) {
            for (FeedItem item : group.items) {
                if (item.isType("list")) {
                    ungroupedItems.removeAll(item.referredByItems);
                } else {
                    ungroupedItems.remove(item);
                }
            }
        }
    }

    /**
     * On the current state of the loaded model, we can determine if we should have a profile group. If we do,
     * place it into the data model and in the view.
     */
    final void insertProfileGroup() {
        // Nothing happens when magazines are disabled or the builder returns null. Phones get a
        // profile cover group, other devices a summary group sized to the current page width and
        // height.
        if (!FlipboardManager.isMagazineDisabled()) {
            if (FlipboardApplication.instance.isPhone()) {
                profileGroup = SectionGroupBuilder.createProfileCoverGroup(section);
            } else {
                profileGroup = SectionGroupBuilder.createProfileSummaryGroup(section, getPageWidth(), getPageHeight());
            }

            if (profileGroup != null) {
                // an existing profile page at the front gets replaced
                boolean replaceCover = false;
                if (!groups.isEmpty()) {
                    Group group = groups.get(0);
                    int count = group.items.size();
                    for (int i = 0; i < count && !replaceCover; i++) {
                        FeedItem item = group.items.get(i);
                        replaceCover = item.isType("synthetic-client-profile-page");
                    }
                }
                // Removing the old group here and using replaceFirstView below keep groups and
                // pages the same length; without a replacement the page is added at 0 and each
                // later page shifts by one.
                if (replaceCover) {
                    groups.remove(0);
                }

                addGroupAt(0, profileGroup);
                Group toAdd = profileGroup;

                // The group is added even without an activity; the page is built only when one is
                // attached, and the view then jumps to the profile page.
                if (getActivity() != null) {
                    SectionPage page = SectionViewFactory.getPageForGroup((FlipboardActivity) getActivity(), section, toAdd, itemCount, this, this, navFrom);
                    if (section.isProfileHeaderEnabled()) {
                        page.enableProfileHeader();
                    }
                    page.setScrubber(scrubber);
                    page.setIsOpenedFromThirdParty(launchedFromThirdParty);
                    page.updateHeader();
                    page.bindItems();
                    FlipContainer container = getFlipView();
                    if (container != null) {
                        if (replaceCover) {
                            container.replaceFirstView(page);
                        } else {
                            container.addFlippableView(0, page, null);
                        }
                        container.setCurrentViewIndex(0);
                    }
                }
            }
        }
    }

    /**
     * Preselected items are remembered even when muted. A non-muted item is queued in
     * ungroupedItems only if it is in no group, is no group's franchise item, is not queued
     * already, has a type listed in itemTypes and passes ArticlePreloader.isValidItem. Duplicates
     * are reported as an unwanted usage event or, with useBackgroundExecutor set, as a saved
     * exception.
     */
    private void addItem(FeedItem item) {
        if (item.preselected) {
            preselectedItem = item;
        }
        if (!flipboardManager.currentUser.isItemMuted(item, section.tocSection.remoteid)) {
            boolean duplicateFound = false;
            for (Group group : groups) {
                if (group.items.contains(item)) {
                    duplicateFound = true;
                } else if (group.franchise != null && group.franchise.item != null && group.franchise.item.equals(item)) {
                    duplicateFound = true;
                }
            }
            boolean inUngrouped = ungroupedItems.contains(item);
            if (inUngrouped) {
                templateLog.info("Duplicate item in ungrouped items: %s", item);
            }
            boolean isDuplicate = duplicateFound || inUngrouped;
            boolean validItem = !isDuplicate && item.type != null && itemTypes.contains(item.type.toLowerCase()) && ArticlePreloader.isValidItem(item);
            if (validItem) {
                ungroupedItems.add(item);
            }
            if (isDuplicate) {
                if (!FlipboardManager.sharedInstance.useBackgroundExecutor && UsageLogger.isEnabled()) {
                    UsageLogger.logEvent(UsageEvent$EventAction.unwanted, "SectionFragment_duplicate_items_detected");
                }
                if (FlipboardManager.sharedInstance.useBackgroundExecutor) {
                    IllegalStateException exception = new IllegalStateException("Duplicates detected");
                    new StringBuilder("Number of groups: ").append(groups.size()).append("\nDuplicate in grouped: ")
                            .append(duplicateFound).append("\nDuplicate in ungrouped: ").append(inUngrouped);
                    ExceptionHandler.saveException(exception, new HockeyAppCrashListener());
                }
            }
        }
    }

    /**
     * Accepts a contributor invite for this section.
     */
    final void acceptInvite(final Invite invite) {
        // Logs the acceptance and sends the invite's magazine target and token; the response is
        // handled by the request callback, and nothing happens without an activity.
        FlipboardActivity activity = (FlipboardActivity) getActivity();
        if (activity != null) {
            UsageEvent.create(UsageEvent$EventAction.accept_contributor_invite, UsageEvent$EventCategory.general)
                    .set(UsageEvent$CommonEventData.section_id, section.tocSection.remoteid)
                    .set(UsageEvent$CommonEventData.magazine_id, invite.magazineTarget)
                    .submit();

            // make the request
            new AcceptInviteRequest(flipboardManager, FlipboardManager.sharedInstance.currentUser)
                    .request(invite.magazineTarget, invite.inviteToken, new SectionFragment$5(this, activity, invite));
        }
    }

    /**
     * After we have an items list, this is how we process it.
     *
     * @param newItems List of newly fetched items.
     * @param atTop    Whether these items are at the top or not.
     */
    final void processNewItems(List<FeedItem> newItems, final boolean atTop) {
        // Must run on the UI thread. With atTop false the list is expected to be the whole item
        // list with known items first, since only the part past the common prefix is added; with
        // atTop true it replaces the shown content. In both cases the batch becomes the new
        // knownItems at the end.
        FlipboardManager.checkUiThread("processNewItems");

        // Add any fake items
        if (fakeItems != null) {
            // Fake items from the test refresh lead every batch while they exist, so prefix
            // comparisons keep matching them.
            newItems.addAll(0, fakeItems);
        }

        // On a top refresh of a profile, the profile page is rebuilt first and the batch's first
        // item is dropped if that page already holds it.
        if (atTop && section.isProfile() && !newItems.isEmpty()) {
            FeedItem possibleProfileItem = newItems.get(0);
            insertProfileGroup();
            if (profileGroup != null && profileGroup.items.contains(possibleProfileItem)) {
                newItems.remove(possibleProfileItem);
            }
        }

        boolean viewAlreadyExists;
        dismissFetchProgress();
        // The refresh flags are copied and cleared up front so a later batch doesn't inherit this
        // batch's refresh state.
        boolean refreshRequested = this.refreshRequested;
        boolean pendingRefresh = this.pendingRefresh;
        this.pendingRefresh = false;
        this.refreshRequested = false;
        if (!atTop) {
            // find where the new items stop matching the known ones
            int index = 0;
            // Counts how many leading items match knownItems. With known [A, B, C] and new [A, B,
            // C, D, E] the index ends at 3 and D and E are added; a mismatch stops the walk early
            // and everything from there on is treated as new.
            for (; index < knownItems.size() && index < newItems.size(); index++) {
                if (!knownItems.get(index).equals(newItems.get(index))) {
                    if (FlipboardManager.sharedInstance.useBackgroundExecutor) {
                        ExceptionHandler.saveException(new IllegalStateException("Mismatch between known items and new items"),
                                new HockeyAppCrashListener());
                    } else {
                        UsageLogger.logEvent(UsageEvent$EventAction.unwanted, "SectionFragment_mismatch_in_load_more");
                    }
                    break;
                }
            }
            if (index < newItems.size()) {
                viewAlreadyExists = false;
                for (FeedItem item : newItems.subList(index, newItems.size())) {
                    // Items without an id, blocked items and section covers never become pages;
                    // viewAlreadyExists here only records whether anything was passed to addItem.
                    if (item.id != null && !section.isBlockedItem(item) && !item.isSectionCover()) {
                        addItem(item);
                        viewAlreadyExists = true;
                    }
                }
                if (viewAlreadyExists) {
                    // The callbacks run from a copy after the queue is cleared, so a callback that
                    // adds to pendingCallbacks while running doesn't disturb this loop; its entry
                    // waits for the next batch.
                    if (pendingCallbacks != null) {
                        // items were picked up, run callbacks that may have been waiting for them
                        ArrayList<Runnable> toRun = new ArrayList<>(pendingCallbacks);
                        pendingCallbacks.clear();
                        for (Runnable runnable : toRun) {
                            runnable.run();
                        }
                    }
                    FlipboardManager.checkUiThread("SectionFragment:needMorePages");
                    // Pages are added when fewer than three remain after the current one: with 10
                    // groups and the reader on index 7, 10 - 1 - 7 = 2 and three more are built;
                    // otherwise the loading indicator is turned off.
                    boolean moreView = flipView != null && groups.size() - 1 - currentPageIndex < 3;
                    if (moreView) {
                        addPages(3, false, true);
                    } else {
                        setLoadingState(false);
                    }
                }
            } else if (refreshRequested && FlipboardManager.sharedInstance.useBackgroundExecutor) {
                // we refreshed but got nothing new
                FlipboardActivity activity = (FlipboardActivity) getActivity();
                activity.getMessageBanner().showWithIcon(0, activity.getString(R.string.no_new_items) + " oops");
            }
        } else {
            // new items at the top of the list
            // abandon whatever pending jobs were lined up, since this is a full refresh
            if (pendingCallbacks != null) {
                pendingCallbacks.clear();
            }
            // check if we are the same
            int n = 0;
            viewAlreadyExists = true;
            FeedItem newItem;
            // Stops at the first new item that is not already known; viewAlreadyExists stays true
            // only if each item of the batch is known.
            for (; n < newItems.size() && viewAlreadyExists; n++) {
                newItem = newItems.get(n);
                viewAlreadyExists = knownItems.contains(newItem);
            }
            // Same length with every item known means the same content, so the pages are left as
            // they are.
            if (newItems.size() == knownItems.size() & viewAlreadyExists) {
                // nothing to do, we already have reasonable data
            } else {
                boolean groupsLoadedBefore = !groups.isEmpty() && flipView != null;
                if (groupsLoadedBefore) {
                    List<FeedItem> boxContents = groups.get(0).items;
                    boolean hasProfileCover = (boxContents != null && !boxContents.isEmpty()) && boxContents.get(0).isProfileCover();

                    // On the first page with a cover in place, the first page is kept and
                    // everything after it is rebuilt from the batch; the cover page itself is
                    // rebuilt only when the section's cover item changed.
                    if (currentPageIndex == 0 && (section.hasCover()
                            || !groups.get(0).items.isEmpty() && groups.get(0).items.get(0).isAppCover()
                            || hasProfileCover)) {
                        FeedItem newCover = section.sectionCoverItem;
                        if (newCover != null && !newCover.equals(coverItem)) {
                            // we got a different cover, reset the cover page
                            replaceCoverGroup();
                        }
                        // reset all pages but the first one
                        groups.subList(1, groups.size()).clear();
                        while (flipView.getNumberOfPages() > 1) {
                            flipView.removeFlippableView(1);
                        }
                        // just start over
                        ungroupedItems.clear();
                        for (FeedItem item : newItems) {
                            if (!item.isSectionCover()) {
                                addItem(item);
                            }
                        }
                    } else {
                        // The reader is further in, so the existing pages stay: a section cover is
                        // dropped from the front, the batch waits in pendingItems, which addPages
                        // groups first, and a gap opens at 0. Any group later inserted at or
                        // before gapIndex pushes it forward, and nukeOldPages removes the old
                        // pages past it once the reader is before the gap.
                        if (section.hasCover()) {
                            groups.remove(0);
                            flipView.removeFlippableView(0);
                        }
                        pendingItems.addAll(newItems);
                        ungroupedItems.clear();
                        if (!refreshRequested) {
                            needsPageRefresh = true;
                        }
                        gapIndex = 0;
                        hasGap = true;
                        section.isPreview = true;
                    }
                } else {
                    // Nothing was built yet, so the queue is simply refilled from the batch.
                    ungroupedItems.clear();
                    for (FeedItem item : newItems) {
                        addItem(item);
                    }
                }
                // Ad pages are removed and the ad manager restarts, because ad positions were
                // planned against the old list.
                clearAdPages();
                // True when some item was new or the reader is not on the first page.
                boolean refreshScroller = !viewAlreadyExists || currentPageIndex != 0;
                addPages(3, refreshRequested, refreshScroller);
            }
            // A refresh the reader asked for that brought nothing new either swaps in a changed
            // cover or shows the no-new-items banner.
            if (viewAlreadyExists && pendingRefresh) {
                FeedItem newCover = section.sectionCoverItem;
                if (newCover != null && !newCover.equals(coverItem)) {
                    // we got a different cover, reset the cover page
                    replaceCoverGroup();
                } else {
                    FlipboardActivity activity = (FlipboardActivity) getActivity();
                    if (activity != null) {
                        activity.getMessageBanner().showWithIcon(0, activity.getString(R.string.no_new_items));
                    }
                }
            }
        }
        // Whatever the branch, the batch, fake items included, becomes the reference for the next
        // comparison.
        knownItems.clear();
        knownItems.addAll(newItems);
    }

    /**
     * Refreshes instead of flipping back when the section asks for a refresh on back-to-top.
     */
    public final void onBackToTopClicked(View view) {
        if (flipView != null && flipView.getFlippableViews() != null) {
            if (section.refreshOnBackToTop) {
                refreshSection();
            } else {
                getFlipView().flipToPrevious();
            }
        }
    }

    /**
     * Only when the swipe-up hint was shown here: removes the hint layout and lowers the stored
     * count by one, stopping at 0, so 3 becomes 2 and 0 stays 0. commit writes the value
     * synchronously.
     */
    private void decrementSwipeUpCount() {
        if (showSwipeUpHint) {
            HintManager hintManager = HintManager.instance;
            if (hintManager.swipeUpHintLayout != null) {
                hintManager.swipeUpHintLayout.removeFromParent();
                hintManager.swipeUpHintLayout = null;
            }
            int count = flipboardManager.prefs.getInt("swipe_up_section_detail_count", 0);
            if (count != 0) {
                SharedPreferences.Editor editor = flipboardManager.prefs.edit();
                count--;
                editor.putInt("swipe_up_section_detail_count", count).commit();
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Ad groups are not saved, so the saved index moves down once for each ad group at or
        // before it. With [P0, Ad, P1, P2] and the reader on 3, the ad comes after one page, the
        // index becomes 2, and the saved list [P0, P1, P2] still puts the reader on P2; an ad
        // after the reader leaves the index alone.
        ArrayList<Group> groupList = new ArrayList<>(groups);

        // adjust the index for ads
        int index = currentPageIndex;
        int count = 0;
        Iterator<Group> iterator = groupList.iterator();
        while (iterator.hasNext()) {
            Group group = iterator.next();
            if (group instanceof Group$AdGroup) {
                iterator.remove();
                if (count <= index && index > 0) {
                    index--;
                }
            } else {
                count++;
            }
        }

        outState.putInt("current_view_index", index);
        outState.putParcelableArrayList("grouped_items", groupList);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both bus subscriptions end with the fragment's lifecycle, and they are made before the
        // section check, so a fragment without a section, which returns no view, still subscribes.
        eventBus.subject.asObservable().compose(Transformers.forLifecycle(this)).subscribe(new SectionFragment$6(this));
        flipboardManager.currentUser.userBus.subject.asObservable().compose(Transformers.forLifecycle(this)).subscribe(new SectionFragment$7(this));
        FlipContainer result;
        if (section == null) {
            result = null;
        } else {
            // Recorded so crash data names the last opened section.
            FlipboardManager.sharedInstance.crashInfo.lastSectionId = section.tocSection.remoteid;

            final Context context = inflater.getContext();
            this.flipView = new SectionFlipView(context, this);
            final FlipContainer flipView = this.flipView;
            // Layout events from the flip view are observed on the main thread and split into
            // several branches, each with its own filters and its own subscription.
            Observable layoutEvents = flipView.eventBus.subject.asObservable().compose(Transformers.forLifecycle(this))
                    .observeOn(AndroidSchedulers.mainThread());
            layoutEvents.filter(new SectionFragment$15(this)).doOnNext(new SectionFragment$14(this)).subscribe();
            // This branch runs its first step on the main thread and then moves to a computation
            // thread for the next one.
            layoutEvents.filter(new SectionFragment$18(this)).doOnNext(new SectionFragment$17(this, flipView)).observeOn(rx.schedulers.Schedulers.computation())
                    .doOnNext(new SectionFragment$16(this)).subscribe();
            Observable markLastReadEvents = layoutEvents.filter(new SectionFragment$22(this)).doOnNext(new SectionFragment$21(this))
                    .filter(new SectionFragment$20(this, flipView));
            // The config delay is in seconds: 3 becomes 3000 ms, and events that pass this
            // branch's filters are delivered that much later on the main thread.
            long markLastReadDelay = (long) FlipboardManager.sharedInstance.getConfigSetting().MarkLastPageReadDelay * 1000L;
            TimeUnit unit = TimeUnit.MILLISECONDS;
            Scheduler scheduler = AndroidSchedulers.mainThread();
            markLastReadEvents.delay(markLastReadDelay, unit, scheduler)
                    .doOnNext(new SectionFragment$19(this, flipView)).subscribe();
            layoutEvents.doOnNext(new SectionFragment$24(this, flipView)).subscribe();

            this.flipView.setOnTouchListener(new SectionFragment$8(this));

            // Tablets add a scrubber to the container: labels hidden for one service, the compose
            // button shown only outside the launch activity, and the fragment set as its listener.
            if (isTablet) {
                this.scrubber = (SectionScrubber) View.inflate(context, R.layout.section_scrubber, null);
                String service = section.tocSection.service;
                if (service != null && service.equals("nytimes")) {
                    this.scrubber.hideLabels();
                }
                SectionScrubber scrubber = this.scrubber;
                boolean showCompose = User.isNotInLaunchActivity();
                FlipboardManager.checkUiThread("SectionScrubber:showCompose");
                if (showCompose) {
                    scrubber.composeButton.setVisibility(View.VISIBLE);
                } else {
                    scrubber.composeButton.setVisibility(View.INVISIBLE);
                }
                this.scrubber.setScrubberListener(this);
                this.scrubber.updateAudioButton();
                container.addView(this.scrubber);
            }
            // First build: the loading page goes up and items come from one of three places: the
            // section's current items, with two pages built; a fresh fetch when the last one is
            // over 600000 ms, ten minutes, old; or the section's item observable, subscribed once
            // onItems signals.
            if (groups.isEmpty()) {
                // build header group immediately so we don't have to reshuffle the groups data structure later
                if (isTabRoot) {
                    coverGroup = SectionGroupBuilder.createAppCoverGroup(section);
                }

                showLoadingPage();
                setLoadingState(true);

                if (section.hasItems()) {
                    addPages(2, false, false);
                } else if (SystemClock.elapsedRealtime() - section.lastFetchTime > 600000L) {
                    section.fetchItems(false, (Callback2) null, (Bundle) null);
                } else {
                    Observable cachedItems = section.getItemsObservable();
                    SectionFragment$10 onItems = new SectionFragment$10(this);
                    cachedItems.delaySubscription(onItems).subscribe(new SectionFragment$9(this));
                }

                trackProfileView();
                // One scrubber page covers the loading page.
                setScrubberPageCount(1);
            } else {
                // Restored groups: the index is clamped to the last group, only the current page
                // is built now, and the rest is posted with a copy of groups so later changes to
                // the list don't affect the posted work.
                setCurrentPageIndex(Math.min(currentPageIndex, groups.size() - 1));
                Group toAdd = groups.get(currentPageIndex);
                int pageIndex = currentPageIndex;
                Log adLog = FLAdManager.log;
                Integer.valueOf(currentPageIndex);
                Boolean.valueOf(toAdd instanceof Group$AdGroup);
                // An ad group with an asset becomes an ad page; without an asset the next group's
                // page is built instead and pageIndex moves past the ad.
                if (toAdd instanceof Group$AdGroup) {
                    AdInfo adInfo = ((Group$AdGroup) toAdd).adInfo;
                    SectionPage adPage = new AdPage(context, toAdd, section, navFrom, adInfo.ad);
                    if (adInfo.asset != null) {
                        AdItemView itemView = (AdItemView) View.inflate(context, R.layout.item_ad, null);
                        int containerWidth = ViewUtil.getScreenWidth();
                        FragmentActivity activity = getActivity();
                        boolean debugBuild = flipboardManager.useBackgroundExecutor;
                        itemView.setAd(adInfo, containerWidth, ViewUtil.getContentHeight(activity));
                        itemView.setVideoInfo(adInfo.ad.video_info);
                        adPage.addItemView(itemView);
                        adPage.updateHeader();
                        adPage.bindItems();
                        Log viewLog = FLAdManager.log;
                        Integer.valueOf(this.flipView.getFlippableViews().size());
                        this.flipView.addFlippableView(-1, adPage, null);
                    } else {
                        pageIndex++;
                        Group adjacentGroup = groups.get(pageIndex);
                        SectionPage pageForGroup = SectionViewFactory.getPageForGroup((FlipboardActivity) context, section, adjacentGroup, itemCount, this, this, navFrom);
                        pageForGroup.setScrubber(this.scrubber);
                        pageForGroup.setIsOpenedFromThirdParty(launchedFromThirdParty);
                        pageForGroup.updateHeader();
                        pageForGroup.bindItems();
                        this.flipView.addFlippableView(-1, pageForGroup, null);
                    }
                } else {
                    // The generator is handed to the container together with the first view it
                    // produced.
                    ChildGenerator generator = new SectionFragment$11(this, context, toAdd);
                    View view = generator.generate();
                    if (view != null) {
                        this.flipView.addFlippableView(-1, view, generator);
                    }
                }
                int currentIndex = currentPageIndex;
                setScrubberPageCount(groups.size());
                setScrubberPosition(currentPageIndex);
                final ArrayList<Group> diffListCopy = new ArrayList<>(groups);
                FlipboardManager.sharedInstance.post(new SectionFragment$13(this, diffListCopy, pageIndex, context, currentIndex));
            }
            result = this.flipView;
        }
        return result;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The scrubber stays above the pages but is hidden while an ad page is current.
        if (isTablet) {
            scrubber.bringToFront();
            // Hide scrubber if on ad slide
            if (flipView.getChildViewAt(flipView.getCurrentViewIndex()) instanceof AdPage) {
                scrubber.setVisibility(View.INVISIBLE);
            } else {
                flipView.getChildViewAt(flipView.getCurrentViewIndex());
                scrubber.setVisibility(View.VISIBLE);
            }
        }
        // A preselected item found by addItem opens straight in detail once the view exists.
        // DetailActivity is used only when the item has a source magazine URL and metering access
        // is not NONE; the field is cleared so it opens once.
        if (preselectedItem != null) {
            MeteringHelper$AccessType access = MeteringHelper.getAccessType(getActivity(), preselectedItem);
            boolean startPaywallDetail = preselectedItem.sourceMagazineURL != null && access != MeteringHelper$AccessType.NONE;
            Intent intent = new Intent(getActivity(), startPaywallDetail ? DetailActivity.class : DetailActivityStayOnRotation.class);
            intent.putExtra("extra_content_discovery_from_source", discoveryExtras != null ? discoveryExtras : defaultSourceExtras);
            if (adManager != null) {
                intent.putExtra("pages_since_last_ad", adManager.pagesSeen);
            }
            intent.putExtra("extra_item_ids", new String[]{preselectedItem.id});
            decrementSwipeUpCount();
            startDetailActivity(intent, preselectedItem, null);
            preselectedItem = null;
        }
    }

    @Override
    public final void onDestroyView() {
        // Counterpart of the registration in onCreate.
        AppStateHelper.getInstance().removeObserver(appStateSubscription);

        if (flipView != null) {
            flipView.setOnTouchListener(null);
            // Flips counted by the view move into the fragment before the view is dropped, so the
            // next viewed event includes them.
            flipCount += flipView.flipCount;
            flipView = null;
        }

        if (adManager != null && adSubscription != null) {
            adManager.removeObserver(adSubscription);
            adSubscription = null;
        }

        if (section != null) {
            section.isPreview = false;
            section.lastViewTime = SystemClock.elapsedRealtime();
            // The time is stored under last_viewed_ plus the section id; apply writes it without
            // blocking.
            flipboardManager.prefs.edit().putLong("last_viewed_" + section.tocSection.remoteid, section.lastViewTime).apply();
        }

        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Removes each observer this fragment added and releases the ad manager's ads before the
        // last viewed event.
        if (section != null && sectionSubscription != null) {
            section.removeObserver(sectionSubscription);
        }

        if (audioManager != null && audioBus != null) {
            audioManager.removeObserver(audioBus);
        }

        if (adManager != null) {
            if (adSubscription != null) {
                adManager.removeObserver(adSubscription);
                adSubscription = null;
            }
            adManager.releaseAd(-1, false);
        }

        if (scrubber != null) {
            scrubber.setScrubberListener(null);
        }

        // Sends a viewed event only if the section still counts as visible, and leaves navFrom
        // null.
        trackSectionViewed((UsageEvent$SectionNavFrom) null);
    }

    /**
     * Closes a visible period once, through the compare-and-set. Layout time is the visible span
     * minus background time: resumed at 10000 ms and closed at 70000 ms with 15000 ms in the
     * background gives 45000 ms, and with 20000 ms of active detail time time_spent is 65000 ms.
     * Counters are reset after reading, and the argument becomes navFrom for the next period.
     */
    public final void trackSectionViewed(UsageEvent$SectionNavFrom navFrom) {
        if (isVisible.compareAndSet(true, false)) {
            pauseTime = SystemClock.elapsedRealtime();
            updateBackgroundTime();
            long layoutTimeSpent = pauseTime - resumeTime - backgroundTime;
            // reset background time
            backgroundTime = 0L;
            if (flipView != null) {
                flipCount += flipView.flipCount;
                flipView.flipCount = 0;
            }
            UsageEvent event = UsageEvent.create(UsageEvent$EventAction.viewed, UsageEvent$EventCategory.section)
                    .set(UsageEvent$CommonEventData.section_id, section.tocSection.remoteid)
                    .set(UsageEvent$CommonEventData.partner_id, section.meta.partnerId)
                    .set(UsageEvent$CommonEventData.item_density_override, section.getProminenceOverrideType())
                    .set(UsageEvent$CommonEventData.sponsored_campaign, sponsoredCampaign)
                    .set(UsageEvent$CommonEventData.nav_from, this.navFrom)
                    .set(UsageEvent$CommonEventData.type, section.tocSection.feedType)
                    .set(UsageEvent$CommonEventData.layout_time_spent, Long.valueOf(layoutTimeSpent))
                    .set(UsageEvent$CommonEventData.tap_count, Integer.valueOf(tapCount))
                    .set(UsageEvent$CommonEventData.number_items, Integer.valueOf(itemCount.get()))
                    .set(UsageEvent$CommonEventData.flip_count, Integer.valueOf(flipCount + 1))
                    .set(UsageEvent$CommonEventData.method, "self");
            tapCount = 0;
            itemCount.set(0);
            flipCount = 0;
            long timeSpent = layoutTimeSpent + activeTimeSpent;
            // time_spent is set only between 0 and 43200000 ms, twelve hours; other values are
            // logged as unwanted and left out of the event.
            if (timeSpent <= 43200000L && timeSpent >= 0L) {
                event.set(UsageEvent$CommonEventData.time_spent, Long.valueOf(timeSpent));
            } else {
                Log.main.warning("time_spent in section is too high/low to be accurate");
                UsageLogger.logEvent(UsageEvent$EventAction.unwanted, "invalid_time_spent_in_section");
            }
            activeTimeSpent = 0L;
            if (Account.isPaywalled(section.tocSection.service)) {
                User user = FlipboardManager.sharedInstance.currentUser;
                event.set(UsageEvent$CommonEventData.partner_paywall_status, user.getSubscriptionState(section.tocSection.service));
                event.set(UsageEvent$CommonEventData.partner_paywall_access_level, user.getSubscriptionLevel(section.tocSection.service));
            }
            event.submit();

            this.navFrom = navFrom != null ? navFrom.name() : null;
        }
    }

    /**
     * Adds the time since onStop to backgroundTime and marks the stop period closed by zeroing its
     * start.
     */
    private void updateBackgroundTime() {
        if (backgroundStartTime > 0L) {
            backgroundTime += (SystemClock.elapsedRealtime() - backgroundStartTime);
            backgroundStartTime = 0L;
        }
    }

    @Override
    public final void onStop() {
        // Background time is measured only while the section counts as visible.
        if (isVisible.get()) {
            backgroundStartTime = SystemClock.elapsedRealtime();
        }
        super.onStop();
    }

    @Override
    public final void onStart() {
        // Runs before the superclass so a stop period ends as soon as the fragment starts again.
        updateBackgroundTime();
        super.onStart();
        // finish if the section is no longer one of the user's sections
        final Activity activity = getActivity();
        if (section != null) {
            // Closes the screen when the section is in neither the user's sections nor the hidden
            // sections.
            boolean isAdmin = false;
            User user = flipboardManager.currentUser;
            isAdmin = user.sections.contains(section) || user.hiddenSections.contains(section);

            if (!isAdmin && activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Shows the contributor hint if the intent asks for it.
     */
    public static void showContributorHint(FlipboardActivity activity, Intent intent) {
        // Shows the contributor hint dialog once: the extra is removed from the intent after
        // showing, and the magazine name falls back to the generic contributor title.
        if (intent.getBooleanExtra("show_contributor_hint", false)) {
            BaseDialogFragment fragment = new BaseDialogFragment();
            String magazineName = intent.getExtras().getString("show_contributor_hint_magazine_name", activity
                    .getString(R.string.contributor_magazines_title));
            fragment.message = Format.format(activity.getResources().getString(R.string
                    .accept_invite_flip_button_hint_message), magazineName);
            fragment.setPositiveTextRes(R.string.ok_button);
            fragment.show(activity.getSupportFragmentManager(), "contribute_hint");
            intent.removeExtra("show_contributor_hint");
        }
    }

    public static void showNewMagazineHint(FlipboardActivity activity, Intent intent) {
        // Same one-shot pattern as the contributor hint, with two message lines separated by a
        // blank line.
        if (intent.getBooleanExtra("show_new_magazine_education", false)) {
            BaseDialogFragment fragment = new BaseDialogFragment();
            String format = "%s\n\n%s";
            fragment.message = Format.format(format, activity.getString(R.string.group_mag_edu_flip_hint_text1),
                    activity.getString(R.string.group_mag_edu_flip_hint_text2));
            fragment.setPositiveTextRes(R.string.ok_button);
            fragment.show(activity.getSupportFragmentManager(), "new_magazine_hint");
            intent.removeExtra("show_new_magazine_education");
        }
    }

    /**
     * Taps are ignored while dragging or after the touch moved, and views without a FeedItem tag
     * or holding a section cover do nothing. Ad clicks use the item's own click values when the
     * ad's item is a group, otherwise the ad's. Section items open as a new section, albums as a
     * section with source item-album, and anything else goes to openItem.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public final void onClick(View view) {
        if (!FlipboardManager.sharedInstance.isDragging() && view != null && !FlipboardManager.sharedInstance.hasTouchMoved()) {
            FeedItem item = ((FeedItem) view.getTag());
            if (item == null || item.isSectionCover()) {
                return;
            }

            HintManager.instance.logHintAction("nanoTappedItem");
            if (item.flintAd != null) {
                if (item.flintAd.item.isGroup()) {
                    FLAdManager.trackClick(item.clickValue, item.clickTrackingUrls);
                } else {
                    FLAdManager.trackClick(item.flintAd.click_value, item.flintAd.click_tracking_urls);
                }
            }
            if (item.isSection() && item.section != null && item.section.remoteid != null) {
                Section section = new Section(item.getDetailSectionLink());
                FlipboardNavigator.openSectionWithSource((FlipboardActivity) getActivity(), section, UsageEvent$SectionNavFrom
                        .layout.name());
            } else if (item.isAlbum()) {
                Bundle bundle = new Bundle();
                bundle.putString("source", "item-album");
                SocialHelper.openItemAsSection(item, (FlipboardActivity) getActivity(), bundle);
            } else {
                openItem(item, view, false);
            }
        }
    }

    private void openItem(FeedItem item, View view, boolean isOpeningOnlyItemOnPage) {
        // Status items go to a social card instead of detail: a dialog on tablets, using the
        // tapped view's item when a view is given, and a card screen elsewhere.
        boolean paywallDetail = item.isStatus();
        Intent intent;
        if (paywallDetail) {
            if (FlipboardApplication.instance.tablet) {
                FeedItem primaryItem = view != null ? (FeedItem) view.getTag() : item.getPrimaryItem();
                SocialHelper.showSocialCardDialog((FlipboardActivity) getActivity(), section, primaryItem, item,
                        UsageEvent$SocialCardNavFrom.layout_item);
            } else {
                SocialHelper.openSocialCard(item, section, (FlipboardActivity) getActivity(), UsageEvent$SocialCardNavFrom.layout_item);
            }
            return;
        }

        // With the detail-to-detail preference or on tablets, detail receives the ids of items on
        // all pages so it can page through them.
        boolean isOldDetail = FlipboardManager.sharedInstance.prefs.getBoolean("detail_to_detail_on_phone", false) ||
                FlipboardApplication.instance.tablet;
        if (isOldDetail) {
            intent = new Intent(getActivity(), DetailActivity.class);

            ArrayList<String> targetIds = new ArrayList<>();
            int n = 0;
            // Ids are collected page by page, with n tracking the page so album views can be
            // looked up at the same container index. An album adds up to as many sub-item ids as
            // its template shows, so a 4-item template with 6 photos adds the first 4; items
            // without an id add the ids of their referredByItems.
            for (Group group : groups) {
                for (FeedItem groupItem : group.items) {
                    if (groupItem.type == null || groupItem.isAppCover() || groupItem.isSection() || groupItem.isStatus()) {
                        // don't support opening statuses or covers this way, ignore them
                    } else if (groupItem.isAlbum()) {
                        FlipContainer container = getFlipView();
                        if (container != null) {
                            SectionPage page = (SectionPage) container.getChildViewAt(n);
                            if (page != null) {
                                View albumView = page.itemViews.get(0);
                                if (albumView instanceof AlbumItemView) {
                                    SectionPageTemplate pageTemplate = ((AlbumItemView) albumView).getAlbumTemplate();
                                    if (pageTemplate != null && groupItem.items != null) {
                                        int limit = Math.min(pageTemplate.getNumberOfItems(), groupItem.items.size());
                                        for (int b = 0; b < limit; b++) {
                                            FeedItem albumItem = groupItem.items.get(b);
                                            targetIds.add(albumItem.id);
                                        }
                                    }
                                }
                            }
                        }
                    } else if (groupItem.id == null) {
                        if (groupItem.referredByItems != null) {
                            for (FeedItem subItem : groupItem.referredByItems) {
                                targetIds.add(subItem.id);
                            }
                        }
                    } else {
                        targetIds.add(groupItem.id);
                    }
                }
                n++;
            }
            String[] ids = new String[targetIds.size()];
            targetIds.toArray(ids);
            intent.putExtra("extra_content_discovery_from_source", defaultSourceExtras);
            intent.putExtra("extra_item_ids", ids);
            intent.putExtra("sid", section.tocSection.remoteid);
        } else {
            if (item.isVideo()) {
                VideoUtil.openVideo(getActivity(), item, section.tocSection.remoteid, true);
                tapCount++;
                intent = null;
            } else {
                MeteringHelper$AccessType access = MeteringHelper.getAccessType(getActivity(), item);
                boolean startPaywallDetail = item.sourceMagazineURL != null && access != MeteringHelper$AccessType.NONE;
                if (item.sourceMagazineURL != null) {
                    item.sourceMagazineURL = FlipboardUtil.rewriteCdnUrl(item.sourceMagazineURL, false);
                }
                intent = new Intent(getActivity(), startPaywallDetail ? DetailActivity.class : DetailActivityStayOnRotation.class);
                // The launch's discovery extras go along only when this is the single preselected
                // item being opened; other taps carry source=layout.
                intent.putExtra("extra_content_discovery_from_source", isOpeningOnlyItemOnPage && discoveryExtras != null ? discoveryExtras : defaultSourceExtras);
                intent.putExtra("sid", section.tocSection.remoteid);

                // We're tapping into an item with swipe-up hint showing.
                decrementSwipeUpCount();
            }
        }
        if (intent != null) {
            // Passes the ad pacing count on; onActivityResult takes back the count the detail
            // screen returns.
            if (adManager != null) {
                intent.putExtra("pages_since_last_ad", adManager.pagesSeen);
            }
            startDetailActivity(intent, item, view);
        }
    }

    /**
     * Shared launcher for detail screens: adds section and item ids, starts for a result with code
     * 20034 so onActivityResult can move to the page of the item the reader ended on, and counts
     * the tap.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void startDetailActivity(Intent intent, FeedItem item, View view) {
        DetailTracker.trackItemOpened(item);

        intent.putExtra("sid", section.tocSection.remoteid);
        intent.putExtra("extra_current_item", item.id);
        intent.putExtra("extra_opened_from_section_fragment", true);

        // On tablets from Jelly Bean on, the detail screen scales up from the tapped view's
        // bounds; otherwise image items fade in.
        if (FlipboardApplication.instance.tablet && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && view != null) {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            Bundle bundle = ActivityOptions.makeScaleUpAnimation(view, 0, 0,
                    view.getWidth(), view.getHeight()).toBundle();
            getActivity().startActivityForResult(intent, 20034, bundle);
        } else {
            getActivity().startActivityForResult(intent, 20034);
            if (item.isImage()) {
                getActivity().overridePendingTransition(R.anim.fade_in, 0);
            }
        }
        tapCount++;
    }

    /**
     * Asks for social activity on the items of up to six pages starting at index, so index 4 with
     * 8 groups covers pages 4 to 7; referenced items are included and each item is swapped for its
     * primary item before the request. Nothing is requested when the window holds no items.
     */
    static void prefetchPages(int index, List<Group> groupList) {
        List<FeedItem> allItems = new LinkedList<>();
        int endIndex = Math.min(groupList.size(), index + 6);
        for (int n = Math.max(0, index); n < endIndex; n++) {
            List<FeedItem> list = groupList.get(n).items;
            for (FeedItem item : list) {
                allItems.add(item);
                if (item.refersTo != null) {
                    allItems.add(item.refersTo);
                }
            }
        }
        if (allItems.size() != 0) {
            List<FeedItem> itemsToRequest = new ArrayList<>(3);
            for (FeedItem item : allItems) {
                itemsToRequest.add(item.getPrimaryItem());
            }
            FlipboardManager.sharedInstance.fetchActivity(itemsToRequest);
        }
    }

    final void setCurrentPageIndex(int i) {
        // Changing the index through here gives nukeOldPages the chance to drop old pages past a
        // gap.
        FlipboardManager.checkUiThread("SectionFragment:setCurrentViewIndex");
        currentPageIndex = i;
        nukeOldPages();
    }

    /**
     * Removes all pages from gapIndex on when there is a gap, then rebuilds them from the known items.
     */
    final void nukeOldPages() {
        // Runs only when the section has items, a gap is open, the reader is before the gap and no
        // flip is animating. Pages are removed from the end until groups has gapIndex entries, so
        // 12 pages with gapIndex 5 lose 7. If the container runs out of pages first, the case is
        // logged, a section activity restarts the section, and the gap state stays as it was.
        FlipboardManager.checkUiThread("SectionFragment:tryNukeOldPages");
        List<FeedItem> boxContents = section.items;
        if ((boxContents != null) && hasGap && (gapIndex > currentPageIndex) && (flipView.getRunningFlips() == 0)) {
            new StringBuilder("Section had a gap before index ").append(gapIndex).append(", nuking ")
                    .append(groups.size() - gapIndex).append(" pages");
            hideLoadingPage();
            while (groups.size() > gapIndex) {
                new StringBuilder("Removing page at index ").append(flipView.getNumberOfPages() - 1);
                if (flipView.getNumberOfPages() > 0) {
                    flipView.removeFlippableView(flipView.getNumberOfPages() - 1);
                    groups.remove(groups.size() - 1);
                } else {
                    UsageLogger.logEvent(UsageEvent$EventAction.unwanted, "fewer_flippable_views_than_groups_when_nuking");
                    if (getActivity() instanceof SectionActivity) {
                        ((SectionActivity) getActivity()).showSection(section.tocSection.remoteid, "reset");
                    }
                    return;
                }
            }
            checkPageCountMatch("nuking");
            new StringBuilder("Pages left after nuke: ").append(groups.size());
            hasGap = false;
            gapIndex = 0;
            // With the gap closed, the full item list, fake items first, goes back through
            // processNewItems as a load-more batch, and then more pages are built or the next page
            // of items is fetched.
            List<FeedItem> items = new ArrayList<>();
            if (fakeItems != null) {
                items.addAll(fakeItems);
            }
            items.addAll(boxContents);
            processNewItems(items, false);

            section.isPreview = false;

            if (!ungroupedItems.isEmpty()) {
                addPages(3, false, true);
            } else {
                section.fetchItemsFromPage(false, (String) null, (Bundle) null);
            }
        }
    }

    /**
     * Checks that the number of views matches the number of groups and reports a mismatch.
     */
    final void checkPageCountMatch(String source) {
        // Internal builds save an exception each time the counts differ; other builds send one
        // usage event and then stay quiet for this fragment.
        if (flipView.getNumberOfPages() != groups.size() && !sizeMismatchReported) {
            if (FlipboardManager.sharedInstance.internalBuildFlag) {
                Exception e = new IllegalStateException("Size mismatch: Views are " + flipView.getNumberOfPages() +
                        " and Groups are " + groups.size() + " after " + source);
                e.fillInStackTrace();
                ExceptionHandler.saveException(e, new HockeyAppCrashListener());
            } else {
                UsageLogger.logEvent(UsageEvent$EventAction.unwanted, "different_number_of_views_than_groups_after_" + source);
                sizeMismatchReported = true;
            }
        }
    }

    /**
     * Marks the readable items of the page at index as read.
     */
    public final void markPagesRead(int index, List<Group> groupList) {
        // Only contributor sections mark items read: each readable unread item on the page at
        // index, plus the page's franchise item. The final call with a null item runs for
        // contributor sections whatever the index.
        if (isContributorSection) {
            if (index >= 0) {
                Integer.valueOf(index);
            }
            FlipContainer flipView = this.flipView;
            if (index >= 0 && index < groupList.size() && flipView != null) {
                for (FeedItem item : groups.get(index).items) {
                    if (item.canRead && !item.isRead) {
                        FlipboardManager.sharedInstance.markItemRead(section, item);
                    }
                }
                Group group = groupList.get(index);
                FeedItem item = (group.franchise == null ? null : group.franchise.item);
                if (item != null && item.canRead && !item.isRead) {
                    FlipboardManager.sharedInstance.markItemRead(section, item);
                }
            }

            FlipboardManager.sharedInstance.markItemRead(section, (FeedItem) null);
        }
    }

    final void addPages(final int pagesToAdd, final boolean isRefresh, final boolean usePendingCallbacks) {
        // UI thread only. Does nothing without an activity, while paused, or while another build
        // or ad insertion holds addingPages.
        FlipboardManager.checkUiThread("SectionFragment:addPages");
        final FlipboardActivity activity = (FlipboardActivity) getActivity();
        if (activity != null && !paused && addingPages.compareAndSet(false, true)) {
            final SingleThreadList<FeedItem> ungroupedItems;
            final ArrayList<Group> groups;
            // Parked refresh items take precedence and are grouped into a new empty list;
            // otherwise grouping continues from a copy of the current groups.
            boolean usePendingItems = !pendingItems.isEmpty();
            if (usePendingItems) {
                ungroupedItems = this.pendingItems;
                groups = new ArrayList<>();
            } else {
                ungroupedItems = this.ungroupedItems;
                groups = new ArrayList<>(this.groups);
            }

            // Nothing to group: more items are requested and the flag is released at once.
            if (ungroupedItems.isEmpty()) {
                maybeFetchMore();
                addingPages.set(false);
            } else if (preselectedItem != null && ungroupedItems.size() == 1) {
                openItem(preselectedItem, null, true);
                addingPages.set(false);
                activity.finish();
            } else {
                preselectedItem = null;
                // Snapshots are taken on the UI thread before the work leaves it. The chain groups
                // items on a computation thread, drops null results, builds pages on the main
                // thread and flattens each built list in order through flipSubject. addingPages
                // stays set on this branch; releasing it is left to the chain's steps.
                final ArrayList<FeedItem> itemsSnapshot = new ArrayList<>(ungroupedItems);
                ArrayList<SidebarGroup> sidebarGroupsSnapshot = new ArrayList<>(sidebarGroups);

                Observable.just(ungroupedItems).compose(Transformers.forLifecycle(this)).subscribeOn(rx.schedulers.Schedulers.computation())
                        .map(new SectionFragment$33(this, pagesToAdd, groups, itemsSnapshot, usePendingItems, sidebarGroupsSnapshot))
                        .filter(Predicates.NOT_NULL)
                        .observeOn(AndroidSchedulers.mainThread()).map(new SectionFragment$32(this, activity))
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(new SectionFragment$31(this, usePendingItems)).concatMap(flipSubject).map(new SectionFragment$30(this))
                        .doOnNext(new SectionFragment$29(this)).map(new SectionFragment$28(this))
                        .doOnNext(new SectionFragment$27(this, ungroupedItems))
                        .doOnCompleted(new SectionFragment$26(this, isRefresh, usePendingCallbacks, activity))
                        .subscribe(new SectionFragment$25(this));
            }
        }
    }

    /**
     * Fetches more items when few ungrouped items are left.
     */
    final void maybeFetchMore() {
        // Fetches the next page only when fewer than 20 items wait ungrouped, the section has no
        // cached items but does have items, and fetchItemsFromPage reports that it started.
        if (ungroupedItems.size() < 20 && !section.hasCachedItems() && section.hasItems() &&
                section.fetchItemsFromPage(false, (String) null, (Bundle) null)) {
            setLoadingState(true);
        }
    }

    final void addGroup(Group group) {
        addGroupAt(groups.size(), group);
    }

    final void addGroupAt(int index, Group groupToAdd) {
        // Inserts into groups only; callers add the matching page to the container. An insert at
        // or before an open gap moves it: gapIndex 4 becomes 5 after an insert at 2 and stays 4
        // after an insert at 6. The first group added while the loading page shows hides it and,
        // once the section has items, starts ads.
        FlipboardManager.checkUiThread("addGroup with index");
        groups.add(index, groupToAdd);
        if (hasGap && index <= gapIndex) {
            gapIndex++;
            new StringBuilder("Gap moved, now at ").append(gapIndex);
        }
        if (loadingViewShown) {
            hideLoadingPage();
            if (adManager == null && section.hasItems()) {
                ensureAdManager(flipView != null ? flipView.getCurrentViewIndex() : 0);
                trackAdImpressions(index);
            }
        }
    }

    final FlipContainer getFlipView() {
        // The root view from onCreateView is the flip container, so the cast holds; before the
        // view exists or after it is gone this returns null.
        ViewGroup viewRoot = (ViewGroup) getView();
        return viewRoot != null ? (FlipContainer) viewRoot : null;
    }

    @Override
    public final void onSectionChanged(int index) {
        // Scrubber jumps move the container except onto an ad page; the ad bookkeeping for the
        // index runs in the background.
        if (flipView != null && !(flipView.getChildViewAt(index) instanceof AdPage)) {
            flipView.setCurrentViewIndex(index);
        }
        flipboardManager.runInBackground("SectionFragment:onScrubberPositionChanged", new SectionFragment$35(this, index));
    }

    @Override
    public final void onRefresh() {
        // After a flip settles, the scrubber and index follow the container. Three more pages are
        // built once the reader is within three of the end: with 10 pages, index 7 or later
        // qualifies.
        if (flipView != null) {
            setScrubberPosition(flipView.getCurrentViewIndex());
            setCurrentPageIndex(flipView.getCurrentViewIndex());
            flipView.scheduleUpdate(0);
            // preload the next set of pages if needed
            if (flipView.getCurrentViewIndex() >= flipView.getNumberOfPages() - 3) {
                addPages(3, false, true);
            }
            int current = currentPageIndex;
            if (adManager != null) {
                trackAdImpressions(current);
            }
        }
    }

    public final void onLeftScrubberLabelClicked() {
        FlipContainer flipView = getFlipView();
        if (flipView != null) {
            flipView.flipToPrevious();
            SectionScrubber scrubber = this.scrubber;
            if (scrubber != null) {
                flipView.post(new SectionFragment$36(this, scrubber));
            }
        }
    }

    public final void onRightScrubberLabelClicked() {
        FlipContainer flipView = getFlipView();
        if (flipView != null) {
            int targetIndex = flipView.flipToEnd();
            SectionScrubber scrubber = this.scrubber;
            if (scrubber != null) {
                flipView.post(new SectionFragment$37(this, scrubber, targetIndex));
            }
        }
    }

    final int getPageWidth() {
        // Before layout the container is 0 wide, so the screen width is used; getPageHeight falls
        // back to the screen height the same way.
        int width = 0;
        if (flipView != null) {
            width = flipView.getWidth();
        }
        if (width == 0) {
            width = ViewUtil.getScreenWidth();
        }
        return width;
    }

    final int getPageHeight() {
        int height = 0;
        if (flipView != null) {
            height = flipView.getHeight();
        }
        if (height == 0) {
            height = ViewUtil.getScreenHeight();
        }
        return height;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // Each handled item returns true, including the two cases that break out of the switch;
        // only unknown items return false.
        final SectionFlipView sectionFlipView = (SectionFlipView) flipView;
        switch (menuItem.getItemId()) {
            case R.id.section_open_content_drawer:
                // Opens the tablet content drawer, with the scrubber hidden while it is open.
                ContentDrawerTabletActivity.show(getActivity(), null);
                if (scrubber != null) {
                    scrubber.setVisibility(View.INVISIBLE);
                    return true;
                }
                break;

            case R.id.menu_flip_compose: {
                // Flip compose receives the section id and the profile link's source URL, and
                // reports back under request code 20036.
                UsageEventFactory.create(UsageEvent$SocialActionNavFrom.flip_compose).submit();
                FlipboardActivity activity = (FlipboardActivity) getActivity();
                FeedSectionLink profileSectionLink = section.getMeta().profileSectionLink;
                String remoteId = section.tocSection.remoteid;
                Intent intent = new Intent(activity, FlipComposeActivity.class);
                intent.putExtra("remoteId", remoteId);
                intent.putExtra("sectionLink", profileSectionLink.sourceURL);
                activity.startActivityForResult(intent, 20036);
                return true;
            }

            case R.id.section_to_top:
                sectionFlipView.flipToPrevious();
                // With ads running, the ad state for the page reached is updated in the
                // background.
                if (adManager != null) {
                    final int currentViewIndex = sectionFlipView.getCurrentViewIndex();
                    flipboardManager.runInBackground("SectionFragment:onOptionsItemSelected:R.id.section_to_top",
                            new SectionFragment$38(this, currentViewIndex));
                    return true;
                }
                break;

            case R.id.section_flip_into: {
                final FlipboardActivity activity = (FlipboardActivity) getActivity();
                FlapService.shareSection(activity, section.tocSection.remoteid, section.getTitle(),
                        section.tocSection.getImage(), false)
                        .doOnNext(new SectionFragment$39(this, activity)).subscribe(new SimpleSubscriber());
                return true;
            }

            case R.id.section_open_search:
                HintManager.instance.logHintAction("nanoSearchButtonTapped");
                if (FlipboardApplication.instance.tablet) {
                    Intent intent = new Intent(getActivity(), SearchTabletActivity.class);
                    getActivity().startActivity(intent);
                    return true;
                }
                // Phones open search only when useBackgroundExecutor is set; the item is consumed
                // either way.
                if (FlipboardManager.sharedInstance.useBackgroundExecutor) {
                    ((SectionActivity) getActivity()).onSearchRequested();
                }
                return true;

            case R.id.section_edit_magazine: {
                // Magazine settings report back under 20983; a null intent shows a generic error
                // instead.
                Intent intent = MagazinePreferencesActivity.createIntent(section, (FlipboardActivity) getActivity());
                if (intent != null) {
                    startActivityForResult(intent, 20983);
                    return true;
                }
                DialogHelper.showError((FlipboardActivity) getActivity(),
                        getString(R.string.generic_social_error_message_generic), null, false);
                return true;
            }

            case R.id.section_mute_user: {
                // Muting from a profile builds a synthetic status item carrying the profile's
                // author fields, which is what confirmMuteUser takes.
                FeedItem item1 = new FeedItem();
                item1.type = "status";
                FeedSectionLink sectionLink = section.getMeta().profileSectionLink;
                item1.authorDisplayName = sectionLink.title;
                item1.userid = sectionLink.userID;
                item1.authorUsername = sectionLink.username;
                item1.service = "flipboard";
                SocialHelper.confirmMuteUser((FlipboardActivity) getActivity(), (Section) null, item1, (View.OnClickListener) null);
                return true;
            }

            case R.id.section_block_user_toggle: {
                // Picks unblock or block from the current state and builds the request chain
                // first. Unblocking subscribes right away; blocking hands the chain to the
                // confirmation dialog's callback.
                Observable observable = (section.isBlockedAuthor()
                        ? FlapService.getFlapNetwork().unblock(Collections.singletonList(section.tocSection.userid), "flipboard")
                        : FlapService.getFlapNetwork().block(Collections.singletonList(section.tocSection.userid), "flipboard"))
                        .subscribeOn(FlipboardManager.backgroundScheduler)
                        .compose(Transformers.forLifecycle(this))
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnCompleted(new SectionFragment$46(this))
                        .doOnError(new SectionFragment$44(this));

                if (section.isBlockedAuthor()) {
                    observable.subscribe(new SimpleSubscriber());
                    return true;
                }
                SocialHelper.showBlockUserDialog((FlipboardActivity) getActivity(), section, new SectionFragment$47(this, observable));
                return true;
            }

            case R.id.section_remove_self_as_contributor:
                removeSelfAsContributor();
                return true;

            case R.id.section_reset_cover_magazine:
                ShareUtil.addItemToMagazine(section, null, new SectionFragment$41(this));
                return true;

            case R.id.section_open_compose:
                startActivity(new Intent(getActivity(), ComposeActivity.class)
                        .putExtra("extra_section_id", section.tocSection.remoteid));
                return true;

            case R.id.section_shopping_cart: {
                // The cart view event is sent even when no checkout URL is set.
                String checkoutUrl = section.getMeta().ecommerceCheckoutURL;
                if (checkoutUrl != null) {
                    FlipboardUtil.openDetailActivityForResult(getActivity(), checkoutUrl);
                }
                UsageEvent.create(UsageEvent$EventAction.view_cart, UsageEvent$EventCategory.general)
                        .set(UsageEvent$CommonEventData.item_partner_id, section.meta.partnerId)
                        .submit();
                return true;
            }

            case R.id.section_share_section:
                FlapService.shareSection((FlipboardActivity) getActivity(), section.tocSection.remoteid, section.getTitle(), section
                        .tocSection.getImage(), false).doOnNext(new SectionFragment$40(this))
                        .compose(Transformers.forLifecycle(this)).subscribe(new SimpleSubscriber());
                return true;

            case R.id.section_sync_offline:
                new SectionSync(((FlipboardActivity) getActivity()), Collections.singletonList(section)).startSync();
                return true;

            case R.id.section_item_prominence_override: {
                // Density settings report back under 20035, where a changed override relaunches
                // the section.
                Intent intent = new Intent(getActivity(), SettingsDensityActivity.class);
                intent.putExtra("sid", section.tocSection.remoteid);
                startActivityForResult(intent, 20035);
                return true;
            }

            // Test refresh that proceeds only if the section was not already fetching. Ten items
            // dated now and labelled with the time go to the front of fakeItems, so a second run
            // puts its ten ahead of the first; processNewItems prepends fakeItems whenever the
            // list exists. After 2000 ms the combined list is handed to the delayed task.
            case R.id.section_fake_refresh_new_items:
                // testing the synthetic pull-to-refresh item
                if (section.setInProgress(true)) {
                    if (fakeItems == null) {
                        fakeItems = new ArrayList<>();
                    }
                    List<FeedItem> items = new ArrayList<>();
                    // add 10 fake items to the head
                    SimpleDateFormat sdf = new SimpleDateFormat("E HH:mm:ss");
                    String prefix = sdf.format(new Date());
                    for (int n = 0; n < 10; n++) {
                        String baseText = "%s item %d";
                        String body = Format.format(baseText, prefix, Integer.valueOf(n + 1));
                        FeedItem item = new FeedItem();
                        item.id = body;
                        item.title = body;
                        item.dateCreated = System.currentTimeMillis() / 1000L;
                        item.type = "post";
                        item.service = "fake-synthetic";
                        fakeItems.add(n, item);
                    }
                    items.addAll(fakeItems);
                    items.addAll(section.items);
                    // On the first page this behaves like a real refresh with the progress dialog
                    // and refresh flags; elsewhere only a toast appears.
                    if (currentPageIndex == 0) {
                        showFetchProgress();
                        pendingRefresh = true;
                        refreshRequested = true;
                    } else {
                        FlipboardActivity activity1 = (FlipboardActivity) getActivity();
                        if (activity1 != null) {
                            ImageToast.makeText(activity1, "Refreshing", 0).show();
                        }
                    }
                    FlipboardManager.sharedInstance.postDelayedWithDelayFirst(2000L, new SectionFragment$42(this, items));
                    return true;
                }
                ((FlipboardActivity) getActivity()).getMessageBanner().showWithIcon(R.drawable.progress_fail, "Section is already fetching");
                return true;

            // Test hook that loads a native ad and handles the result in its listener.
            case R.id.section_insert_native_ad: {
                // Facebook native ad, for testing
                com.facebook.ads.NativeAd nativeAd = new com.facebook.ads.NativeAd((FlipboardActivity) getActivity(), "FACEBOOK_PLACEMENT_ID");
                nativeAd.adListener = new SectionFragment$43(this, nativeAd);
                nativeAd.loadAd();
                return true;
            }

            default:
                return false;
        }
        return true;
    }

    public final void openSubsection(View view) {
        // Opens only when the sidebar groups include subsections. Without a view, the current
        // page's title view is used; it gets a pressed background chosen by its colour tag and is
        // kept so onActivityResult can restore it.
        if (SubsectionActivity.hasSubsections(section.sidebarGroups)) {
            if (view == null) {
                view = getFlipView().getChildViewAt(getFlipView().getCurrentViewIndex()).findViewById(R.id
                        .header_title_view);
            }
            Intent intent = new Intent(getActivity(), SubsectionActivity.class);
            intent.putExtra(SubsectionActivity.SECTION_SERVICE, section.tocSection.service);
            intent.putExtra(SubsectionActivity.SECTION_ID, section.tocSection.remoteid);
            startActivityForResult(intent, 20023);
            getActivity().overridePendingTransition(R.anim.fade_in, 0);

            String color = (String) view.getTag();
            if (color != null && color.equalsIgnoreCase("use_white_icons")) {
                view.setBackgroundResource(R.color.rich_item_white_pressed_color);
            } else {
                view.setBackgroundResource(R.color.rich_item_grey_pressed_color);
            }
            titleView = view;

            HintManager.instance.logHintAction("sectionTitleButtonTapped");
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Subsection picker result: a different section is looked up among the user's sections, or
        // created from the id with fixed title, service and image strings and added, then launched
        // with source masthead and the picked group id.
        if (requestCode == 20023) {
            if (titleView != null) {
                // reset background color
                titleView.setBackgroundResource("use_white_icons".equals(titleView.getTag()) ?
                        R.drawable.rich_item_white_selector : R.drawable.rich_item_grey_selector);
            }
            if (resultCode == Activity.RESULT_OK && data != null) {
                String targetSectionId = data.getStringExtra("sid");
                if (!section.matchesRemoteid(targetSectionId)) {
                    Section target = flipboardManager.currentUser.getSectionByRemoteId(targetSectionId);
                    if (target == null) {
                        target = new Section(targetSectionId, "Title", "Service", "image", false);
                        flipboardManager.currentUser.addSection(target);
                    }
                    Bundle extras = new Bundle();
                    extras.putString("source", "masthead");
                    String value = data.getStringExtra("extra_section_group_id");
                    if (value != null) {
                        extras.putString("sectionGroupIdentifier", value);
                    }
                    Intent sectionIntent = target.createLaunchIntent(getActivity(), extras);
                    startActivity(sectionIntent);
                }
            }
        } else if (requestCode == 20034) {
            // Detail result: the page holding the returned item becomes current if it differs, the
            // ad manager moves to the current page, and background work runs when the result was a
            // flip magazine or the page changed.
            if (data != null) {
                int itemIndex = indexOfItem(data.getStringExtra("extra_result_item_id"));
                boolean needsScrubberUpdate = itemIndex >= 0 && itemIndex != currentPageIndex;
                int currentIndex;
                if (needsScrubberUpdate) {
                    setCurrentPageIndex(itemIndex);
                    FlipContainer flipView = getFlipView();
                    if (this.flipView != null) {
                        flipView.setCurrentViewIndex(itemIndex);
                        setScrubberPosition(itemIndex);
                    }
                    currentIndex = itemIndex;
                } else {
                    currentIndex = currentPageIndex;
                }
                if (adManager != null) {
                    adManager.setCurrentPage(currentIndex);
                    trackAdImpressions(currentIndex);
                }
                if (data.getBooleanExtra("extra_result_is_flipmag", false) || needsScrubberUpdate) {
                    FlipboardManager.sharedInstance.runInBackground("SectionFragment:onAcitivtyResult:REQUEST_CODE_DETAIL_VIEW",
                            new SectionFragment$48(this, itemIndex));
                }
            }
        } else if (requestCode == 7737) {
            // Invite result: an accepted invite is parsed from JSON and accepted; otherwise a
            // section with no items is closed.
            if (resultCode == Activity.RESULT_OK && data != null) {
                acceptInvite(JsonMapper.fromJson(data.getStringExtra("extra_invite"), Invite.class));
            } else if (!section.hasItems()) {
                final FlipboardActivity activity = ((FlipboardActivity) getActivity());
                if (activity != null) {
                    activity.finish();
                }
            }
        } else if (requestCode == 20035) {
            // Density result: a changed override relaunches the section without animation and
            // closes this screen.
            boolean overrideChanged = !StringUtil.equal((Object) section.getProminenceOverrideType(), (Object) initialDensity);
            if (overrideChanged) {
                Bundle fromBundle = new Bundle();
                fromBundle.putString("source", "prominenceOverride");
                FlipboardActivity activity = (FlipboardActivity) getActivity();
                startActivity(section.createLaunchIntent(activity, fromBundle));
                activity.overridePendingTransition(0, 0);
                activity.finish();
            }
        } else if (requestCode == 20983) {
            // Magazine settings result: cancel refetches with progress shown, and result code 1
            // closes the screen.
            if (resultCode == Activity.RESULT_CANCELED) {
                showFetchProgress();
                section.fetchItems(false, (Callback2) null, (Bundle) null);
            } else if (resultCode == 1) {
                getActivity().finish();
            }
        } else if (requestCode == 20036 && resultCode == Activity.RESULT_OK) {
            FlipboardManager.sharedInstance.runOnUiThread(new SectionFragment$49(this));
        }
        // Whatever the request code, the returned active time and ad pacing count are carried
        // back.
        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                activeTimeSpent += extras.getLong("extra_result_active_time", 0L);
                if (adManager != null) {
                    int numPages = extras.getInt("pages_since_last_ad", -1);
                    if (numPages >= 0) {
                        adManager.pagesSeen = numPages;
                    }
                }
            }
        }
    }

    final int indexOfItem(String targetItemId) {
        // Returns the index of the first page holding an item with this id, or -1. Albums are
        // matched on their sub-items and id-less items on their referredByItems. index counts
        // pages passed, so an item on page 2 ends the loop with index 2; if the item is never
        // found the running count is replaced by -1.
        int index = -1;
        if (groups != null) {
            boolean foundMatch = false;
            for (int i = 0; i < groups.size() && !foundMatch; i++) {
                List<FeedItem> items = groups.get(i).items;
                for (int n = 0; n < items.size() && !foundMatch; n++) {
                    FeedItem item = items.get(n);
                    String itemId = item.id;
                    if (item.isAlbum()) {
                        // check the sub items of the album
                        for (int j = 0; j < item.items.size() && !foundMatch; j++) {
                            foundMatch = item.items.get(j).id.equals(targetItemId);
                        }
                    } else if (itemId == null) {
                        if (item.referredByItems == null || item.referredByItems.isEmpty()) {
                        } else {
                            for (int sz = item.referredByItems.size(), b = 0; b < sz && !foundMatch; b++) {
                                FeedItem linkedItem = item.referredByItems.get(b);
                                foundMatch = linkedItem.id.equals(targetItemId);
                            }
                        }
                    } else {
                        foundMatch = itemId.equals(targetItemId);
                    }
                }
                index = !foundMatch ? index + 1 : i;
            }
            if (!foundMatch) {
                index = -1;
            }
        }
        return index;
    }

    public final void markItemFlagged(FeedItem item, int messageRes) {
        // Replaces the flagged item's view, on the first page that holds the item, with a
        // removed-item notice, matching the item's position in the group to the page's child at
        // the same position. itemFlagged is set even when no view was replaced.
        SectionFlipView view = (SectionFlipView) flipView;
        if (view != null) {
            View replacement = View.inflate(view.getContext(), R.layout.flagged_item, null);
            TextDisplay flaggedTextView = (TextDisplay) replacement.findViewById(R.id.removed_text);
            flaggedTextView.setText(view.getContext().getResources().getString(messageRes));
            Group targetGroup = null;
            // find the relevant item to replace, if it is present
            int index = 0;
            for (Group group : groups) {
                if (group.items.contains(item)) {
                    targetGroup = group;
                    break;
                }
                index += 1;
            }
            if (targetGroup != null) {
                for (int i = 0; i < targetGroup.items.size(); i++) {
                    if (targetGroup.items.get(i).equals(item)) {
                        SectionPage page = (SectionPage) view.getChildViewAt(index);
                        if (page != null) {
                            View child = page.getChildAt(i);
                            int n = 0;
                            for (int sz = page.itemViews.size(); n < sz; n++) {
                                if (child.equals(page.itemViews.get(n))) {
                                    page.itemViews.remove(n);
                                    page.removeView(child);
                                    page.itemViews.add(n, replacement);
                                    page.addView(replacement);
                                }
                            }
                        }
                    }
                }
            }
        }

        itemFlagged = true;
    }

    public final void replaceCoverGroup() {
        // Rebuilds the first page from the section's current cover item, replacing both the first
        // group and the first container page so the two stay aligned; the header toolbar's menu
        // clicks go through a listener wrapping the same SectionFragment$32 type that addPages
        // maps with.
        coverItem = section.sectionCoverItem;
        Group group = SectionGroupBuilder.createSectionCoverGroup(section, coverItem);
        SectionPage pageForGroup = SectionViewFactory.getPageForGroup((FlipboardActivity) getActivity(), section, group, itemCount, this, this, navFrom);

        if (!groups.isEmpty()) {
            groups.remove(0);
        }

        addGroupAt(0, group);

        if (section.hasCoverOverlay()) {
            pageForGroup.addCoverOverlay();
        }

        pageForGroup.updateMagazineControls(section);
        pageForGroup.headerView.getCompositeToolbar().setMenuItemClickListener(new SectionFragment$32$2(new SectionFragment$32(this, (FlipboardActivity) getActivity())));
        pageForGroup.setScrubber(scrubber);
        pageForGroup.updateHeader();
        pageForGroup.bindItems();
        flipView.replaceFirstView(pageForGroup);
    }

    /**
     * Starts passing the audio manager's playback changes to the pages; onDestroy stops it.
     */
    public final void registerAudioObserver() {
        // Creates the listener once and adds it to the audio manager; onDestroy removes it.
        if (audioBus == null) {
            audioBus = new SectionFragment$50(this);
        }
        audioManager.addObserver(audioBus);
    }

    public final void refreshScrubber() {
        if (scrubber != null) {
            scrubber.updateAudioButton();
        }
    }

    final void setScrubberPageCount(int pageCount) {
        if (scrubber != null) {
            scrubber.setNumberOfPages(pageCount);
        }
    }

    final void setScrubberPosition(int position) {
        if (scrubber != null) {
            scrubber.setPosition(position);
        }
    }

    /**
     * Tablets show loading on the scrubber; phones add or remove the loading page, and only while
     * a container exists.
     */
    final void setLoadingState(boolean isLoading) {
        if (scrubber != null) {
            scrubber.setLoading(isLoading);
        } else if (getFlipView() != null) {
            if (isLoading && !loadingViewShown) {
                showLoadingPage();
            } else if (!isLoading && loadingViewShown) {
                hideLoadingPage();
            }
        }
    }

    private void ensureAdManager(int currentIndex) {
        // Only once the section has items. Creation and listener assignment are each
        // double-checked under adLock so two threads can't create two managers or listeners; the
        // listener is attached outside the lock, and a newly created manager is started at the
        // given page.
        if (section.hasItems()) {
            boolean startAdManager = false;
            if (adManager == null) {
                synchronized (adLock) {
                    if (adManager == null) {
                        adManager = FLAdManager.create(section.tocSection.remoteid);
                        startAdManager = true;
                    }
                }
            }
            SectionFragment$52 newListener = null;
            if (adSubscription == null) {
                synchronized (adLock) {
                    if (adSubscription == null) {
                        newListener = new SectionFragment$52(this);
                        adSubscription = newListener;
                    }
                }
            }
            if (newListener != null) {
                adManager.addObserver(newListener);
            }
            if (startAdManager) {
                adManager.start(currentIndex, 0);
            }
        }
    }

    /**
     * Queues the ad item among the ungrouped items, or retries once more items are known.
     *
     * @param ad Ad to insert.
     */
    public final void insertAd(final Ad ad) {
        Log adLog = FLAdManager.log;
        Integer.valueOf(ad.min_items_before_shown);
        // Invalid ad items are reported with a saved exception. Otherwise the ad goes into the
        // queue far enough ahead: with min_items_before_shown 10, adManager.distance 2 and 5 items
        // on later pages, the target is 10 - 2 - 5 = 3, clamped at 0. With fewer than 3 items
        // queued, a retry waits in pendingCallbacks, which a load-more batch runs and a top
        // refresh discards. adManager must exist here.
        if (!ArticlePreloader.isValidItem(ad.item)) {
            // invalid ad, log an error report
            ExceptionHandler.saveException(new IllegalArgumentException("Invalid ad item"),
                    new SectionFragment$54(this, ad));
        } else {
            // count the items between the current position and the end of the grouped pages
            int itemCount = 0;
            for (int n = currentPageIndex + 1; n < groups.size(); n++) {
                itemCount += groups.get(n).items.size();
            }
            int targetIndex = Math.max(0, ad.min_items_before_shown - adManager.distance - itemCount);
            if (targetIndex <= ungroupedItems.size()) {
                Log insertLog = FLAdManager.log;
                Object[] logArgs = {targetIndex, itemCount, ungroupedItems.size(), adManager, adManager.lastShownAd};
                ungroupedItems.add(targetIndex, ad.item);
                // For native ads the referenced item is what goes to the section's pending items.
                FeedItem item = ad.item.isNativeAd() ? ad.item.refersTo : ad.item;
                section.addPendingItems(Collections.singletonList(item));
            } else {
                Log queueLog = FLAdManager.log;
                Integer.valueOf(targetIndex);
                Integer.valueOf(itemCount);
                Integer.valueOf(ungroupedItems.size());
                SectionFragment$55 retry = new SectionFragment$55(this, ad);
                if (pendingCallbacks == null) {
                    pendingCallbacks = new LinkedList<>();
                }
                pendingCallbacks.add(retry);
            }
        }
    }

    /**
     * Tries to create an ad page and insert it into the flip view.
     *
     * @param manager Ad manager to use
     */
    final void tryInsertAdPage(FLAdManager manager) {
        // UI thread only. An ad is placed only when the manager says one is due, the container
        // exists, no page build holds addingPages, and the ad's page is at most the group count.
        // The ad group and its page go in at the same index, sized to the laid-out container or to
        // the ad slot size, and the flag is released in finally. Ads without an asset get no page.
        FlipboardManager.checkUiThread("tryCreateAndInsertAdPage");
        int currentViewIndex;
        if (this.flipView != null) {
            currentViewIndex = this.flipView.getCurrentViewIndex();
        } else {
            currentViewIndex = 0;
        }

        if (manager == null) {
            ensureAdManager(currentViewIndex);
        }

        boolean canShow;
        if (manager != null && this.flipView != null) {
            canShow = manager.shouldShowAd();
        } else {
            templateLog.warning("tryCreateAndInsertAdPage: unable to init ads %t");
            canShow = false;
        }
        if (canShow) {
            if (!addingPages.compareAndSet(false, true)) {
                Log adLog = FLAdManager.log;
            } else {
                try {
                    int groupsSnapshotSize = groups.size();
                    // The index is taken from the container so the ad choice uses the page
                    // actually shown.
                    currentPageIndex = this.flipView.getCurrentViewIndex();
                    AdInfo adInfo = manager.getAdForPage(currentViewIndex,
                            currentPageIndex < groups.size() ? groups.get(currentPageIndex).franchise : null);
                    if (adInfo != null && adInfo.ad.getPage() <= groupsSnapshotSize) {
                        // The page to insert the ad.
                        int pageToInsert = adInfo.ad.getPage();
                        Log adLog = FLAdManager.log;
                        Integer.valueOf(pageToInsert);
                        Integer.valueOf(groupsSnapshotSize);
                        Integer.valueOf(groups.size());
                        FeedItem item = new FeedItem();
                        item.type = "image";
                        item.service = section.tocSection.service;
                        Group$AdGroup adGroup = SectionGroupBuilder.createAdGroup(section, item, adInfo);
                        AdPage adPage;

                        if (adInfo.asset != null) {
                            adPage = new AdPage(getActivity(), adGroup, section, navFrom, adInfo.ad);

                            AdItemView adItemView = (AdItemView) View.inflate(getActivity(), R.layout.item_ad, null);
                            View flipView = getFlipView();
                            if (flipView != null && flipView.getWidth() > 0 && flipView.getHeight() > 0) {
                                adItemView.setAd(adInfo, flipView.getWidth(), flipView.getHeight());
                            } else {
                                Point slotSize = FLAdManager.getAdSlotSize();
                                adItemView.setAd(adInfo, slotSize.x, slotSize.y);
                            }
                            adItemView.setVideoInfo(adInfo.ad.video_info);
                            adPage.addItemView(adItemView);
                        } else {
                            adPage = null;
                        }

                        FlipContainer flipContainer = this.flipView;
                        if (flipContainer != null && adPage != null) {
                            Log pageLog = FLAdManager.log;
                            Integer.valueOf(adGroup.adInfo.ad.getPage());
                            Integer.valueOf(flipContainer.getFlippableViews().size());

                            // add the page to view and data structure
                            addGroupAt(pageToInsert, adGroup);
                            adPage.updateHeader();
                            adPage.bindItems();

                            Log insertLog = FLAdManager.log;
                            Integer.valueOf(pageToInsert);
                            Integer.valueOf(flipContainer.getFlippableViews().size());
                            flipContainer.addFlippableView(pageToInsert, adPage, null);

                            setScrubberPageCount(groups.size());
                        }
                    }
                } finally {
                    addingPages.set(false);
                }
            }
        }
    }

    private void clearAdPages() {
        FlipboardManager.checkUiThread("clearAdPagesAndReinitAds");
        FlipContainer container = getFlipView();
        if (container != null) {
            // Walks backward so removals don't shift indexes not yet visited; the group and the
            // page at each index are tested separately.
            for (int n = groups.size() - 1; n >= 0; n--) {
                if (groups.get(n) instanceof Group$AdGroup) {
                    groups.remove(n);
                }
                if (container.getChildViewAt(n) instanceof AdPage) {
                    container.removeFlippableView(n);
                }
            }
        }
        // re-init ads with the new list
        if (adManager != null && flipView != null) {
            // With ads running, the manager restarts from the current page and records that page's
            // impression.
            int currentViewIndex = flipView.getCurrentViewIndex();
            adManager.start(currentViewIndex, 0);
            trackAdImpressions(currentViewIndex);
        }
    }

    public final void onPageboxClick(View view) {
        // Opens a pagebox item as its own section, adding it to the user's sections first. The
        // sidebar type becomes the presentation style, with pageboxList mapped to list and
        // pageboxGrid to grid, and the click is tracked.
        FeedItem feedItem = (FeedItem) view.getTag();
        Section section = new Section(feedItem.remoteid, feedItem.title, null, null, false);
        flipboardManager.currentUser.addSection(section);

        Bundle fromBundle = new Bundle();
        fromBundle.putString("source", "pagebox");
        fromBundle.putString("sectionGroupIdentifier", feedItem.groupId);
        String style = null;
        if (feedItem.sidebarType != null && "pageboxList".equals(feedItem.sidebarType)) {
            style = "list";
        } else if (feedItem.sidebarType != null && "pageboxGrid".equals(feedItem.sidebarType)) {
            style = "grid";
        } else {
            style = feedItem.sidebarType;
        }
        fromBundle.putString("presentationStyle", style);
        if (feedItem.sponsoredCampaign != null) {
            fromBundle.putString("sponsoredCampaign", feedItem.sponsoredCampaign);
        }
        Intent intent = section.createLaunchIntent(getActivity(), fromBundle);
        startActivity(intent);
        FLAdManager.trackClick(feedItem.clickValue, (List) null);
    }

    public final void refreshSection() {
        // Re-sets the current user before a forced fetch; the flags make processNewItems treat the
        // result as a refresh the reader asked for.
        flipboardManager.setUser(flipboardManager.currentUser);

        if (section.fetchItems(true, (Callback2) null, (Bundle) null)) {
            showFetchProgress();
            pendingRefresh = true;
            refreshRequested = true;
        }
    }

    final void showFetchProgress() {
        // Shown under the tag feed_fetch_progress, which dismissFetchProgress looks up.
        FlipboardActivity activity = (FlipboardActivity) getActivity();
        if (activity != null) {
            ProgressDialogFragment fragment = new ProgressDialogFragment();
            fragment.showDismissButton = true;
            fragment.setMessageRes(R.string.loading);
            fragment.callback = new SectionFragment$57(this);
            fragment.showSafely(activity, "feed_fetch_progress");
        }
    }

    final void dismissFetchProgress() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            FlipboardDialogFragment fragment = (FlipboardDialogFragment) fragmentManager.findFragmentByTag("feed_fetch_progress");
            if (fragment != null) {
                fragment.dismiss();
            }
        }
    }

    private void showLoadingPage() {
        // The loading page is built once and reused; it is appended to the container only while
        // detached, and the flag stops a second show.
        if (flipView != null && !loadingViewShown) {
            if (this.loadingPage == null) {
                this.loadingPage = new NoContentPage(flipView.getContext(), section, navFrom);
                this.loadingPage.setIsOpenedFromThirdParty(launchedFromThirdParty);
                this.loadingPage.updateHeader();
            }

            NoContentPage noContentPage = this.loadingPage;
            FlipboardManager.sharedInstance.post(new ShowLoadingRunnable(noContentPage));
            if (this.loadingPage.getParent() == null) {
                flipView.addFlippableView(-1, this.loadingPage, null);
            }
            loadingViewShown = true;
        }
    }

    final void hideLoadingPage() {
        // Hiding the loading page also prefetches social activity for the pages from the current
        // one on.
        if (flipView != null) {
            if (loadingPage != null && loadingPage.getParent() != null) {
                flipView.removeFlippableView(loadingPage);
            }
            prefetchPages(currentPageIndex, groups);
            loadingViewShown = false;
        }
    }

    final void trackAdImpressions(int index) {
        // Callers make sure adManager exists. The page's ad comes from its ad page, else the first
        // native ad item, else the franchise item; the manager records it with the page's item
        // count, and impression values on sidebar items, the sidebar group and the page's items or
        // sponsored items are tracked.
        if (groups.size() > index && flipView != null) {
            View child = flipView.getChildViewAt(index);
            Ad ad = child instanceof AdPage ? ((AdPage) child).getAd() : null;
            if (ad == null) {
                List<FeedItem> groupItems = groups.get(index).items;
                for (FeedItem item : groupItems) {
                    if (item.isNativeAd()) {
                        ad = item.flintAd;
                        break;
                    }
                }
                if (ad == null && groups.get(index).franchise != null) {
                    ad = groups.get(index).franchise.item.flintAd;
                }
            }
            Group g = groups.get(index);
            int items = (g.items != null) ? g.items.size() : 0;
            adManager.recordImpression(index, ad, items);
            if (g.sidebarGroup != null) {
                List<FeedItem> related = g.sidebarGroup.getItems();
                if (related != null) {
                    for (FeedItem item : related) {
                        if (item.impressionValue != null) {
                            FLAdManager.trackImpression(item.impressionValue, FLAdManager$ImpressionEvent
                                    .IMPRESSION, null);
                        }
                    }
                }
                if (g.sidebarGroup.impressionValue != null) {
                    FLAdManager.trackImpression(g.sidebarGroup.impressionValue, FLAdManager$ImpressionEvent.IMPRESSION, null);
                }
            }
            for (FeedItem itemToCheck : g.items) {
                if (itemToCheck.impressionValue != null || itemToCheck.sponsored) {
                    FLAdManager.trackImpression(itemToCheck.impressionValue, FLAdManager$ImpressionEvent
                            .IMPRESSION, itemToCheck.impressionTrackingUrls);
                }
            }
        }
    }

    public final List<FeedItem> getCurrentPageItems() {
        List<FeedItem> items = null;
        // Returns a copy of the current page's items, or null when the container is missing or its
        // index falls outside groups.
        if (flipView != null && flipView.getCurrentViewIndex() >= 0 && flipView.getCurrentViewIndex() < groups.size()) {
            items = new ArrayList<>(groups.get(flipView.getCurrentViewIndex()).items);
        }
        return items;
    }

    public final boolean containsOwnItem() {
        // Reports whether any grouped item is muted for this section according to isItemMuted.
        boolean found = false;
        for (Group group : groups) {
            if (!found) {
                for (FeedItem item : group.items) {
                    if (FlipboardManager.sharedInstance.currentUser.isItemMuted(item, section.tocSection.remoteid)) {
                        found = true;
                        break;
                    }
                }
            }
        }
        return found;
    }

    private void removeSelfAsContributor() {
        // The magazine lookup uses the id with an auth/ prefix added when it is missing. The
        // dialog appears only if the user's uid is among the section's contributors, and its
        // callback receives the contributor entry and the magazine.
        final String sectionRemoteId = section.tocSection.remoteid;
        String remoteId = !sectionRemoteId.startsWith("auth/") ? "auth/" + sectionRemoteId : sectionRemoteId;
        final Magazine toDelete = FlipboardManager.sharedInstance.currentUser.getMagazineByRemoteId(remoteId);
        final String contributorId = toDelete.magazineTarget;
        List<Commentary> contributorList = section.contributors;
        final String ownUserId = flipboardManager.currentUser.uid;
        // find our own contributor entry
        Commentary contributor = null;
        for (Commentary entry : contributorList) {
            if (entry.userid.equals(ownUserId)) {
                contributor = entry;
                break;
            }
        }
        if (contributor != null) {
            BaseDialogFragment d = new BaseDialogFragment();
            d.setTitleRes(R.string.action_sheet_remove_self_from_contributors);
            String message = getString(R.string.remove_self_from_contributors_alert_message_format);
            d.message = String.format(message, section.getTitle());
            d.setPositiveTextRes(R.string.remove_button);
            d.setNegativeTextRes(R.string.cancel_button);
            d.callback = new SectionFragment$58(this, contributorId, contributor, toDelete);
            d.showSafely((FlipboardActivity) getActivity(), "remove_self_from_contributors");
        }
    }
}
