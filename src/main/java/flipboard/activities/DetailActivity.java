/*
 * Shows one feed item full screen: a single page, or a flip container of adjacent items from the
 * section, ordered by the `itemIds` list passed in the intent. onCreate picks the content
 * (roadblock, image or web page from extras, a loading view waiting on a section fetch, or the
 * item's own view) and wires flip-event streams. As the user flips, onPageFlipped and
 * loadPagesInDirection add item, interstitial or roadblock pages at the edges, and the
 * FLIP_FINISHED handler trims pages again. currentItem2, pagesAddedCount and the time fields are
 * shared by these paths, and each change of item closes the previous item's usage report. For
 * flipmag pages, ads come from an FLAdManager rebuilt per item by loadAdsForPage and are placed by
 * insertAdPage on the UI thread.
 */
package flipboard.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import flipboard.abtest.testcase.SwipeUpHintTest;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.Interstitial;
import flipboard.gui.RoadBlock;
import flipboard.gui.SocialBarTablet;
import flipboard.gui.SocialBarTablet$1;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.flipping.FlipContainer;
import flipboard.gui.flipping.FlipMessage;
import flipboard.gui.flipping.FlipUtil;
import flipboard.gui.flipping.FlipUtil$Direction;
import flipboard.gui.flipping.FlipUtil$Message;
import flipboard.gui.item.AdItemView;
import flipboard.gui.item.DetailItemView;
import flipboard.gui.item.FeedItemHolder;
import flipboard.gui.item.FlipmagDetailView;
import flipboard.gui.item.ImageDetailTabletView;
import flipboard.gui.item.ImageDetailView;
import flipboard.gui.item.RssDetailView;
import flipboard.gui.item.SimplePostItemList;
import flipboard.gui.item.VideoDetailView;
import flipboard.gui.item.WebDetailView;
import flipboard.gui.section.CoverHelper;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.section.SectionKeyProvider;
import flipboard.io.NetworkManager;
import flipboard.json.JsonMapper;
import flipboard.model.Ad;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Image;
import flipboard.service.AdInfo;
import flipboard.service.ArticlePreloader;
import flipboard.service.FLAdManager;
import flipboard.service.FLAdManager$Message;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.Section;
import flipboard.service.Section$Message;
import flipboard.toolbox.Format;
import flipboard.toolbox.MessageListener;
import flipboard.toolbox.rx.Transformers;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;
import flipboard.usage.UsageEventFactory;
import flipboard.usage.UsageLogger;
import flipboard.util.Callback2;
import flipboard.util.FlipboardUtil;
import flipboard.util.HappyUserStats;
import flipboard.util.ImageSaver;
import flipboard.util.Log;
import flipboard.util.MeteringHelper;
import flipboard.util.MeteringHelper$AccessType;
import flipboard.util.SimpleSubscriber;
import flipboard.util.SocialHelper;
import flipboard.util.VideoUtil;
import flipboard.util.YouTubeSupport;
import flipboard.widget.FlipboardWidgetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Extends FeedActivity and relies on its inherited `section`, `currentItem`, `manager`,
 * `launchedByFlipboard`, `touchEnabled` and timing fields. Its own `currentItem2` tracks the item
 * the user is on.
 */
public class DetailActivity extends FeedActivity {
    public static final Log LOG = Log.getLog("detail-tab");
    /**
     * Static bitmap read only while pinching on a tablet page opened from a section fragment,
     * where it is drawn behind the shrinking page. onDestroy drops the reference.
     */
    public static Bitmap snapshotBitmap;
    /**
     * Used for both the image viewer and the video player launches; onActivityResult handles every
     * result the same way whatever the request code.
     */
    private static final int REQUEST_VIEW_IMAGE = 101;
    /**
     * A pinch that ends at or below 1.1 times its starting span closes the page. For example, a
     * start of 200 px allows up to 220 px.
     */
    private static final double MAX_PERCENT_DIFF = 1.1;
    /**
     * Both distances are in pixels. `initialPinchDistance` is 0 when no pinch is in progress and
     * is reset to 0 when a pointer lifts without closing.
     */
    private double initialPinchDistance;
    private double currentPinchDistance;
    /**
     * Null in single-page mode. Callers that touch it outside onCreate check for null first.
     */
    FlipContainer flipView2;
    /**
     * Changes whenever a flip lands on a page holding another item. It is saved as both id and
     * JSON so the page survives process death.
     */
    FeedItem currentItem2;
    /**
     * Flips carried over from restored state and child activities. The container's own `flipCount`
     * is added to it when saving and finishing.
     */
    private int flipCount;
    /**
     * Set only for pages opened from an image URL extra. The toolbar's save-image action reads it.
     */
    String imageUrl;
    private boolean isFlipmag;
    private boolean isImageDetail;
    private boolean isPrivacyPolicy;
    private boolean isTermsOfUse;
    private boolean isForgetPassword;
    /**
     * True when the intent says the page was opened from outside the main feed flow. It gates the
     * back-to-origin button in the item chrome.
     */
    private boolean launchedBySstream;
    /**
     * Section the back button returns to. Without an origin id in the intent, the current section
     * is used.
     */
    private Section originSection;
    private String backToFlipboardTitle;
    private View contentView;
    /**
     * Holds the most recently created web view, if any. Touch handling reads its horizontal
     * scroll, onBackPressed gives it the back press first, and onDestroy blanks it.
     */
    private WebDetailView webItemView;
    /**
     * True when no flip container is built. The content is then set directly, and the tablet pinch
     * logic is off.
     */
    private boolean isSinglePage;
    private boolean openedFromSectionFragment;
    private FLToolbar toolbar;
    /**
     * Ordered item ids used to find neighbours. It is a fixed-size list from the extra, or an
     * empty list when the extra is absent, and an empty list means nothing extra is loaded on
     * either side.
     */
    private List<String> itemIds;

    LoadingView loadingView;
    /**
     * Decided once in onCreate. It turns on interstitial and roadblock insertion, meter-page
     * cleanup and finish-on-pause.
     */
    boolean isMetered;

    private String contentDiscoverySource;
    Bundle contentDiscoveryExtras;

    /**
     * Milliseconds of visible time on the current item, added up at each pause. `resumeTime2` is
     * the elapsedRealtime of the last resume, or 0 while paused, so an open interval is only
     * counted when it is nonzero.
     */
    long timeSpent;
    long resumeTime2;
    /**
     * Active time reported by child activities, added to this page's own active time in finish.
     */
    private long childActiveTime;
    /**
     * Set once any flipmag sub-page reaches its last page. It stays true until the item's viewed
     * event is sent.
     */
    boolean reachedEnd = false;
    /**
     * The number of flips that have happened for the current item.
     */
    int flipCountOnItem = 1;
    /**
     * Replaced by a new manager for every item in loadAdsForPage. The old one is released first.
     */
    FLAdManager adManager;
    private MessageListener<FLAdManager, FLAdManager$Message, Ad> adManagerListener;
    /**
     * Guards the swap of `adManager` and `adManagerListener`, because loadAdsForPage runs on the
     * computation scheduler and can overlap with itself.
     */
    private final Object adLock = new Object();
    /**
     * Ads already placed, keyed by flipmag sub-page index, so impressions can be recorded for the
     * page being shown.
     */
    SparseArray<Ad> adsByPage = new SparseArray<>();
    /**
     * Comes in through the intent extra, follows `adManager.pagesSeen` after each impression, and
     * goes back out in the finish result.
     */
    int pagesSinceLastAd;
    /**
     * Counts item pages added to the flip container. Interstitials and roadblocks are not counted.
     * It caps growth against `maxInsertedPages` and triggers trimming when it goes over.
     */
    int pagesAddedCount;
    /**
     * True while the page waits for a section fetch to supply the item. This keeps onCreate from
     * treating the empty content as a failure.
     */
    boolean fetchingNewSection;

    /**
     * Defaults for the page window. onCreate raises them to 2 and 5 on large heaps when not
     * metered.
     */
    int minPagesAhead = 1;
    int maxInsertedPages = 3;

    private static final String EXTRA_CURRENT_ITEM = "extra_current_item";
    private static final String EXTRA_FLIP_COUNT = "extra_flipcount";
    private static final String STATE_ITEM_JSON = "state_item_json";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate may already have finished the activity, in which case none of the setup
        // should run.
        if (isFinishing()) {
            return;
        }

        Bundle initialExtras = getIntent().getExtras();

        // With no section and at most one extra there is nothing to show, so the page closes
        // straight away.
        if (this.section == null && initialExtras.size() <= 1) {
            finish();
            return;
        }

        fullScreen = true;

        // getInt yields 0 when the caller sent no count.
        this.pagesSinceLastAd = initialExtras.getInt("pages_since_last_ad");

        boolean openedFromWidget = initialExtras.getBoolean("extra_opened_from_widget", false);
        // Any launch not from the widget counts as launched from inside the app. A widget launch
        // keeps the inherited value.
        this.launchedByFlipboard = this.launchedByFlipboard || !openedFromWidget;
        // Metering applies only when the inherited item has metering on and its content service
        // matches the section's service.
        this.isMetered = currentItem != null &&
                currentItem.meteringEnabled &&
                (currentItem.contentService != null) &&
                currentItem.contentService.equals(section.tocSection.service);
        this.openedFromSectionFragment = initialExtras.getBoolean("extra_opened_from_section_fragment", false);
        // The threshold is 300 * 1024 * 1024 = 314,572,800 bytes of heap. Metered pages always
        // keep the smaller window.
        if (Runtime.getRuntime().maxMemory() > 300 * 1024 * 1024 && !this.isMetered) {
            this.minPagesAhead = 2;
            this.maxInsertedPages = 5;
        }

        itemIds = initialExtras.getStringArray("extra_item_ids") != null ? Arrays.asList(initialExtras.getStringArray("extra_item_ids")) : new ArrayList<String>(0);

        String currentItemId;
        // A saved item id wins over the intent's id, so a recreated activity returns to the item
        // the user had flipped to, not the one first opened.
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_CURRENT_ITEM)) {
            currentItemId = savedInstanceState.getString(EXTRA_CURRENT_ITEM);
        } else {
            currentItemId = initialExtras.getString(EXTRA_CURRENT_ITEM);
        }

        if (this.section != null) {
            // Items can be wrapped in an activity item; unwrapping gives the article the view and
            // usage events need.
            currentItem2 = section.findItem(currentItemId);
            currentItem2 = ArticlePreloader.unwrapActivityItem(currentItem2);
            // After process death the section may no longer hold the item. It is then rebuilt from
            // the JSON saved in onSaveInstanceState and put back into the section as a pending
            // item.
            if (currentItem2 == null && savedInstanceState != null) {
                String currentItemJson = savedInstanceState.getString(STATE_ITEM_JSON);
                if (currentItemJson != null) {
                    currentItem2 = JsonMapper.fromJson(currentItemJson, FeedItem.class);
                    if (this.section != null && currentItem2 != null) {
                        this.section.addPendingItems(Collections.singletonList(currentItem2));
                    }
                }
            }

            // For launches from outside, widget taps are logged, the widget hint may be hidden,
            // and the section's items are loaded so lookups and neighbours work.
            if (!this.launchedByFlipboard) {
                if (openedFromWidget) {
                    FlipboardWidgetManager.logWidgetTap(getIntent(), section.tocSection.remoteid, currentItemId, currentItem2);
                    if (FlipboardManager.sharedInstance.getConfigSetting().WidgetLogoHintEnabled) {
                        FlipboardManager.sharedInstance.hideWidgetLogoHint();
                    }
                }
                section.loadItems();
            }
        }

        // The discovery source string is passed as `nav_from` on every enter and viewed event for
        // this activity.
        contentDiscoveryExtras = initialExtras.getBundle("extra_content_discovery_from_source");
        if (contentDiscoveryExtras != null) {
            contentDiscoverySource = contentDiscoveryExtras.getString("source");
        }

        // When the item is not found, a synthetic item carrying only the id still lets the read
        // mark and the enter event go out.
        FeedItem feedItem = currentItem2;
        if (currentItem2 == null) {
            feedItem = new FeedItem("synthetic-client-unknown-item-type");
            feedItem.id = currentItemId;
        }
        markItemRead(feedItem, section);
        trackItemEntered(feedItem, section, contentDiscoverySource);

        View contentView;
        // The roadblock check uses the inherited `currentItem`, not `currentItem2`.
        MeteringHelper$AccessType accessType = MeteringHelper.getAccessType(this, currentItem);
        // A metered item with no access left shows only a roadblock, as a single page with no
        // neighbours.
        if (isMetered && accessType == MeteringHelper$AccessType.NONE) {
            RoadBlock roadBlock = (RoadBlock) View.inflate(this, R.layout.nyt_roadblock, null);
            roadBlock.setService(currentItem.contentService);
            contentView = roadBlock;
            isSinglePage = true;
        } else {
            // handle incoming new sections from sstream
            if (initialExtras.getBoolean("section_fetch_new", false)) {
                this.fetchingNewSection = true;
            }
            // The sstream launch flags are read only on this non-roadblock path, so a roadblock
            // page never shows the back-to-origin button.
            this.launchedBySstream = initialExtras.getBoolean("launched_by_sstream", false);
            if (this.launchedBySstream) {
                this.backToFlipboardTitle = initialExtras.getString("extra_flipboard_button_title");
                String originSectionId = getIntent().getStringExtra("extra_origin_section_id");
                if (originSectionId != null) {
                    // An unknown origin id creates a bare section and registers it with the user
                    // so the back button has a target.
                    this.originSection = manager.currentUser.getSectionByRemoteId(originSectionId);
                    if (this.originSection == null) {
                        this.originSection = new Section(originSectionId, null, null, null, false);
                        manager.currentUser.addSection(originSection);
                    }
                } else {
                    this.originSection = this.section;
                }
            }

            // Image-URL and open-URL extras always produce a single page.
            if (initialExtras.containsKey("detail_image_url")) {
                contentView = createViewFromExtras(initialExtras);
                isSinglePage = true;
            } else if (initialExtras.containsKey("detail_open_url")) {
                contentView = createViewFromExtras(initialExtras);
                String url = getIntent().getExtras().getString("detail_open_url");
                if (url != null) {
                    // The URL is matched against the configured terms, privacy and account-help
                    // URLs; account help matches by prefix. The resulting type tags a firstlaunch
                    // enter event, and onDestroy sends the matching exit event.
                    String type = null;
                    if (url.equals(FlipboardManager.sharedInstance.getConfigSetting().TermsOfUseURLString)) {
                        type = "tos";
                        isTermsOfUse = true;
                    } else if (url.equals(FlipboardManager.sharedInstance.getConfigSetting().PrivacyPolicyURLString)) {
                        type = "privacy_policy";
                        isPrivacyPolicy = true;
                    } else if (url.startsWith(FlipboardManager.sharedInstance.getConfigSetting().AccountHelpURLString)) {
                        type = "forget_username_pwd";
                        isForgetPassword = true;
                    }
                    if (type != null) {
                        UsageEvent.create(UsageEvent$EventAction.enter, UsageEvent$EventCategory.firstlaunch).set(UsageEvent$CommonEventData.type, type).submit();
                    }
                }
                isSinglePage = true;
            } else if (currentItem == null && fetchingNewSection) {
                if (section == null) {
                    UsageLogger.logEvent(UsageEvent$EventAction.unwanted, "DetailActivity_section_null_from_sstream");
                    fetchingNewSection = false;
                    contentView = null;
                } else {
                    final String itemId = currentItemId;
                    // `attempts` lives in the listener, so it counts END_UPDATE messages across
                    // re-registrations of this same listener.
                    section.addListener(new MessageListener() {
                        int attempts;

                        @Override
                        public void onMessage(Object instance, Object messageObj, final Object arg) {
                            Section$Message message = (Section$Message) messageObj;
                            switch (message) {
                                // `arg` is true while loading. The spinner is shown only then, on
                                // the UI thread, and only if the loading view exists.
                                case IN_PROGRESS:
                                    manager.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            boolean isLoading = Boolean.TRUE.equals(arg);
                                            if (loadingView != null && isLoading) {
                                                loadingView.showLoading();
                                            }
                                        }
                                    });
                                    break;
                                // The listener removes itself before looking at the result. The
                                // retry path adds it back, so it never receives two END_UPDATEs at
                                // once.
                                case END_UPDATE:
                                    attempts++;
                                    DetailActivity.this.section.removeListener(this);
                                    fetchingNewSection = false;
                                    if (DetailActivity.this.section.hasItems()) {
                                        currentItem = DetailActivity.this.section.findItem(itemId);
                                        currentItem = ArticlePreloader.unwrapActivityItem(currentItem);
                                        if (currentItem != null) {
                                            currentItem2 = currentItem;
                                            // The activity may have been closed while the fetch
                                            // ran. No view is built then.
                                            if (isFinishing()) {
                                                return;
                                            }
                                            manager.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // An album is shown as its own section, and this
                                                    // detail page closes.
                                                    if (currentItem.isAlbum()) {
                                                        SocialHelper.openItemAsSection(currentItem, DetailActivity.this, contentDiscoveryExtras);
                                                        finish();
                                                    } else {
                                                        View itemView = createItemView(currentItem);
                                                        applyOrientation();
                                                        // A flipmag view is wrapped in a single-page flip
                                                        // container so its internal flips still count toward
                                                        // `flipCountOnItem`. Other views are set directly.
                                                        if (itemView instanceof FlipmagDetailView) {
                                                            flipView2 = new FlipContainer(DetailActivity.this) {
                                                                @Override
                                                                public boolean isFlipEnabled() {
                                                                    return false;
                                                                }

                                                                @Override
                                                                public int getDesiredNumberOfTextures() {
                                                                    return 4;
                                                                }

                                                                @Override
                                                                public void onIdle() {

                                                                }

                                                                @Override
                                                                public int getCancelDistance() {
                                                                    return touchSlop;
                                                                }
                                                            };
                                                            flipView2.eventBus.observe(new FlipUtil$Message[]{FlipUtil$Message.FLIP_WILL_COMPLETE}).compose(Transformers.forLifecycle(DetailActivity.this)).doOnNext(new Action1() {
                                                                        @Override
                                                                        public void call(Object msgObj) {
                                                                            flipCountOnItem++;
                                                                        }
                                                                    }).subscribe();
                                                            // The page is added at index -1, which appends.
                                                            // `pagesAddedCount` rises so the later trim logic
                                                            // sees it.
                                                            flipView2.setShouldHaveFlipToRefresh(false);
                                                            flipView2.addFlippableView(-1, itemView, null);
                                                            pagesAddedCount++;
                                                            setContentView(flipView2);
                                                        } else {
                                                            setContentView(itemView);
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    } else {
                                        Log.main.w("Section has no items in detailview");
                                    }

                                    // While the section holds only cover items, the fetch is
                                    // retried up to 40 times, re-registering the listener and
                                    // fetching the next page 50 ms later. After the 40th
                                    // END_UPDATE, or once real items arrive without a match, the
                                    // spinner is stopped instead.
                                    if (currentItem == null) {
                                        if (DetailActivity.this.section.hasItems() && attempts < 40 && !DetailActivity.this.section.hasNonCoverItems()) {
                                            fetchingNewSection = true;
                                            DetailActivity.this.section.addListener(this);
                                            manager.postOnMainDelayed(50, new Runnable() {
                                                @Override
                                                public void run() {
                                                    DetailActivity.this.section.fetchItemsFromPage(true, (String) null, (Bundle) null);
                                                }
                                            });
                                        } else {
                                            // The loading view stays on screen with the indicator
                                            // hidden. The activity is not closed.
                                            Log.main.w("DetailView is null after section load, showing no-content view instead");
                                            if (!isFinishing()) {
                                                manager.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (loadingView != null) {
                                                            loadingView.loadingLayout.setLoading(false);
                                                            loadingView.loadingLayout.findViewById(R.id.loading_indicator_with_text).setVisibility(View.GONE);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    // The fetch starts only after the listener is registered, so its END_UPDATE
                    // cannot be missed.
                    section.fetchItems(true, (Callback2) null, (Bundle) null);
                    // The loading view stands in as the page until the listener replaces the
                    // content view.
                    contentView = loadingView = new LoadingView(this, this);
                    loadingView.showLoading();
                    isSinglePage = true;
                }
            } else if (currentItem2 == null) {
                // No item was found; the check below closes the activity.
                contentView = null;
            } else {
                // createItemView sets `isFlipmag` as a side effect, so it must run before
                // `isSinglePage` is computed on the next lines.
                contentView = createItemView(currentItem2);
                MeteringHelper.markItemRead(this, currentItem2);
                isSinglePage = itemIds.isEmpty() && !isFlipmag;
            }
        }

        // Only a real failure lands here. While waiting on a fetch the null view is expected.
        // Widget launches navigate up instead of just finishing.
        if (contentView == null && !this.fetchingNewSection) {
            UsageLogger.logEvent(UsageEvent$EventAction.unwanted, "DetailActivity_item_null");
            if (openedFromWidget) {
                navigateUp();
            } else {
                finish();
            }
        } else {
            View itemView = contentView;
            if (!isSinglePage) {
                // This container backs the multi-page mode. `isFlipEnabled` returning false and
                // the cancel distance override are its only changes from the base.
                flipView2 = new FlipContainer(this) {
                    @Override
                    public boolean isFlipEnabled() {
                        return false;
                    }

                    @Override
                    public int getDesiredNumberOfTextures() {
                        return 4;
                    }

                    @Override
                    public void onIdle() {

                    }

                    @Override
                    public int getCancelDistance() {
                        return touchSlop;
                    }
                };
                flipView2.setShouldHaveFlipToRefresh(false);

                // pre-load pages before and after the current item
                flipView2.eventBus.observe(new FlipUtil$Message[]{FlipUtil$Message.FLIP_WILL_COMPLETE, FlipUtil$Message.FLIP_FINISHED}).compose(Transformers.forLifecycle(this)).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1() {
                            @Override
                            public void call(Object messageObj) {
                                FlipMessage flipMessage = (FlipMessage) messageObj;
                                if (flipMessage.message == FlipUtil$Message.FLIP_WILL_COMPLETE) {
                                    onPageFlipped(flipMessage.direction);
                                } else if (flipMessage.message == FlipUtil$Message.FLIP_FINISHED) {
                                    // Trimming starts once more pages were added than
                                    // `maxInsertedPages`. For example, with a max of 3 and a count
                                    // of 4 after a forward flip to index 2, the first page is
                                    // removed and the count drops back to 3.
                                    if (pagesAddedCount > maxInsertedPages) {
                                        // remove one of the pages we added in onPageFlipped
                                        FlipUtil$Direction direction = flipMessage.direction;
                                        // The head is removed only when the current page is not
                                        // the head itself.
                                        if (direction == FlipUtil$Direction.NEXT && flipView2.getCurrentViewIndex() > 0) {
                                            // unload head
                                            flipView2.removeFlippableView(0);
                                            --pagesAddedCount;
                                        } else if (direction == FlipUtil$Direction.PREVIOUS &&
                                                (flipView2.getNumberOfPages() - flipView2.getCurrentViewIndex() - 1) > minPagesAhead) {
                                            // unload tail
                                            flipView2.removeFlippableView(flipView2.getNumberOfPages() - 1);
                                            --pagesAddedCount;
                                        }
                                    }

                                    // drop interstitials whose read count no longer matches the meter
                                    int N = flipView2.getNumberOfPages();
                                    if (isMetered) {
                                        // An interstitial whose recorded read count no longer
                                        // equals the meter's count is out of date. It gets the
                                        // readArticle exit path and is collected here. Removal
                                        // runs after the loop so indices do not shift during
                                        // iteration.
                                        List<View> viewsToRemove = new ArrayList<>(N);
                                        for (int i = 0; i < N; ++i) {
                                            View view = flipView2.getChildViewAt(i);
                                            if (view instanceof Interstitial) {
                                                Interstitial interstitial = (Interstitial) view;
                                                boolean hitLimit = MeteringHelper.getItemsReadThisPeriod(interstitial.getContext(), interstitial.contentService) == interstitial.readCount;
                                                if (!hitLimit) {
                                                    interstitial.setExitPath(MeteringHelper.ExitPath.readArticle);
                                                    viewsToRemove.add(view);
                                                    continue;
                                                }
                                            }
                                        }
                                        for (View view : viewsToRemove) {
                                            flipView2.removeFlippableView(view);
                                        }
                                    }
                                }
                            }
                        }).subscribe();
                // The opened item always becomes the first page of the container.
                flipView2.addFlippableView(-1, itemView, null);
                // append a more stories page if the item links a more stories section
                if (FlipboardApplication.instance.isPhone() && FlipboardManager.sharedInstance.getConfigSetting().EnableItemEndPage) {
                    final FeedSectionLink moreStoriesSectionLink = this.currentItem2.getMoreStoriesSectionLink();
                    if (moreStoriesSectionLink != null && !TextUtils.isEmpty(moreStoriesSectionLink.remoteid)) {
                        // An already-known section is reused; otherwise one is created and
                        // registered with the user.
                        Section moreStoriesSection = FlipboardManager.sharedInstance.currentUser.getSectionByRemoteId(moreStoriesSectionLink.remoteid);
                        if (moreStoriesSection == null) {
                            moreStoriesSection = new Section(moreStoriesSectionLink);
                            FlipboardManager.sharedInstance.currentUser.addSection(moreStoriesSection);
                        }
                        moreStoriesSection.addListener(new MessageListener() {
                            @Override
                            public void onMessage(Object sectionObj, Object messageObj, Object o2) {
                                final Section updated = (Section) sectionObj;
                                Section$Message message = (Section$Message) messageObj;

                                // Any end message detaches the listener, so at most one
                                // more-stories page is added per fetch.
                                if (message.isEndMessage) {
                                    updated.removeListener(this);
                                }

                                if (message == Section$Message.END_UPDATE) {
                                    // The fetch's items go through a pipeline: find the group
                                    // whose id contains "moreStories" and take its children, then
                                    // build a short list, and finally require at least three
                                    // entries before a page is appended.
                                    Observable.just(updated.items).compose(Transformers.forLifecycle(DetailActivity.this))
                                            .map(new Func1() {
                                                @Override
                                                public Object call(Object listOfItems) {
                                                    List<FeedItem> itemList = (List<FeedItem>) listOfItems;
                                                    if (itemList != null) {
                                                        for (FeedItem item : itemList) {
                                                            // The first matching group wins. When none matches,
                                                            // null is emitted and the next filter drops it.
                                                            if (item.isGroup() && item.id != null && item.id.contains("moreStories")) {
                                                                return item.items;
                                                            }
                                                        }
                                                    }
                                                    return null;
                                                }
                                            })
                                            .filter(new Func1() {
                                                @Override
                                                public Object call(Object items) {
                                                    List<FeedItem> itemList = (List<FeedItem>) items;
                                                    return itemList != null && !itemList.isEmpty();
                                                }
                                            })
                                            .map(new Func1() {
                                                @Override
                                                public Object call(Object items) {
                                                    List<FeedItem> sourceItems = (List<FeedItem>) items;
                                                    List<FeedItem> limitedItems = new ArrayList<>();
                                                    int maxNumberItems = 5;
                                                    // The cover item, if one is picked, takes the first
                                                    // of five slots. For example, with a cover and ten
                                                    // posts, the list is the cover plus the first four
                                                    // posts that are not the cover.
                                                    FeedItem coverItem = CoverHelper.pickCoverItem(moreStoriesSectionLink.remoteid, sourceItems);
                                                    if (coverItem != null) {
                                                        limitedItems.add(coverItem);
                                                        maxNumberItems--;
                                                    }
                                                    for (FeedItem item : sourceItems) {
                                                        if (maxNumberItems <= 0) {
                                                            break;
                                                        }
                                                        // Non-post items and the cover itself are skipped,
                                                        // so the cover never appears twice.
                                                        if (item != coverItem && item.isPost()) {
                                                            limitedItems.add(item);
                                                            maxNumberItems--;
                                                        }
                                                    }
                                                    return limitedItems;
                                                }
                                            })
                                            .filter(new Func1() {
                                                @Override
                                                public Object call(Object itemList) {
                                                    // require at least 3 items
                                                    return ((List<FeedItem>) itemList).size() > 2;
                                                }
                                            })
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new SimpleSubscriber() {
                                                @Override
                                                public void onNext(Object itemsObj) {
                                                    List<FeedItem> limitedItems = (List<FeedItem>) itemsObj;
                                                    Bundle extras = new Bundle(1);
                                                    // Taps inside the list are reported with the partner
                                                    // end-card source.
                                                    extras.putString("source", UsageEvent$SocialActionNavFrom.partner_end_card.name());
                                                    SimplePostItemList postList = SimplePostItemList.create(
                                                            DetailActivity.this,
                                                            moreStoriesSectionLink.title,
                                                            limitedItems,
                                                            updated,
                                                            currentItem2,
                                                            extras);
                                                    // The list is appended after whatever pages exist
                                                    // when the fetch completes. It does not raise
                                                    // `pagesAddedCount`.
                                                    flipView2.addFlippableView(-1, postList, null);
                                                }
                                            });
                                }
                            }
                        });
                        // The fetch is started after the listener is attached, so the END_UPDATE
                        // reaches it.
                        moreStoriesSection.fetchItems(true, (Callback2) null, (Bundle) null);
                    }
                }
                // Counts the opened item's page.
                ++pagesAddedCount;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        loadPagesInDirection(FlipUtil$Direction.NEXT);
                        loadPagesInDirection(FlipUtil$Direction.PREVIOUS);
                    }
                };
                // One neighbour in each direction is loaded 300 ms later. By then `setContentView`
                // below has run and the container is on screen.
                FlipboardManager.sharedInstance.postOnMainDelayed(300, runnable);
                setContentView(flipView2);
            } else {
                // In single-page mode the view is kept in the field so onBackPressed can give it
                // the back press.
                this.contentView = itemView;
                if (itemView != null) {
                    setContentView(itemView);
                }
            }

            // Ads are set up only when the inherited item is known and a flip container exists.
            // The first load runs on the computation scheduler for the page shown now.
            if (currentItem != null && flipView2 != null) {
                final int currentViewIndex = flipView2.getCurrentViewIndex();
                Observable.just((Object) null).compose(Transformers.forLifecycle(this))
                        .observeOn(Schedulers.computation())
                        .doOnNext(new Action1() {
                            @Override
                            public void call(Object o) {
                                loadAdsForPage(currentViewIndex);
                            }
                        }).subscribe();

                // On the computation thread, FLIPS_IDLE records an impression for the flipmag
                // sub-page now shown, and FLIP_WILL_COMPLETE records the sub-page being flipped
                // to. Only idle events then continue to the main thread to try an ad insert.
                flipView2.eventBus.observe(new FlipUtil$Message[]{FlipUtil$Message.FLIPS_IDLE, FlipUtil$Message.FLIP_WILL_COMPLETE}).compose(Transformers.forLifecycle(this))
                        .observeOn(Schedulers.computation())
                        .doOnNext(new Action1() {
                            @Override
                            public void call(Object messageObj) {
                                FlipMessage message = (FlipMessage) messageObj;
                                View childView = message.currentView.getChild();
                                if (childView instanceof FlipmagDetailView) {
                                    FlipmagDetailView detailView = (FlipmagDetailView) childView;
                                    if (message.message == FlipUtil$Message.FLIPS_IDLE) {
                                        int pageIndex = detailView.getCurrentViewIndex();
                                        // `reachedEnd` stays true once set. It is cleared only in
                                        // reportItemTimeSpent.
                                        reachedEnd = reachedEnd || (pageIndex == detailView.getNumberOfPages() - 1);
                                        Ad ad = adsByPage.get(pageIndex);
                                        adManager.recordImpression(pageIndex, ad, 0);
                                        // The manager's running page count becomes the value
                                        // handed back in finish and used when the next manager
                                        // starts.
                                        pagesSinceLastAd = adManager.pagesSeen;
                                    } else { // flips will complete
                                        int pageIndex = detailView.getNextViewIndex();
                                        adManager.recordPage(pageIndex);
                                    }
                                }
                            }
                        })
                        .filter(new Func1() {
                            @Override
                            public Object call(Object message) {
                                return ((FlipMessage) message).message == FlipUtil$Message.FLIPS_IDLE;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(new Action1() {
                            @Override
                            public void call(Object o) {
                                insertAdPage();
                            }
                        }).subscribe();

                // show the swipe-up hint for content discovery sources that use it
                if (contentDiscoveryExtras != null) {
                    boolean shouldShowHint = false;
                    // The hint needs both the test to be on and the discovery source to be in the
                    // hint's action list.
                    if (SwipeUpHintTest.shouldShowSwipeUpHint() && HintManager.HINT_ACTIONS.contains(contentDiscoveryExtras.getString("source"))) {
                        shouldShowHint = true;
                    }
                    if (shouldShowHint) {
                        String sid = this.section != null ? this.section.tocSection.remoteid : null;
                        HintManager.instance.showSwipeUpHint(this, sid);
                    }
                }
            }
            // The hidden-version check runs only when the launcher icon is hidden and Wi-Fi is
            // connected.
            if (!FlipboardUtil.shouldShowLauncherIcon() && NetworkManager.instance.isWifiConnected()) {
                checkHiddenVersionUpgrade();
            }
            HappyUserStats.recordDetailView();
        }
    }

    /**
     * Posts the current section id and item id on SectionFragment's bus. It is called on tablets
     * opened from a section fragment, on resume and after each new item page.
     */
    private void notifySectionFragment() {
        SectionKeyProvider key = new SectionKeyProvider(this.section.tocSection.remoteid, currentItem2.id);
        SectionFragment.eventBus.post(key);
    }

    /**
     * Must run on the UI thread. It does nothing while flips are running or when the current page
     * is not a flipmag view.
     */
    final void insertAdPage() {
        FlipboardManager.checkUiThread("tryInsertAdPage");
        if (flipView2.getRunningFlips() == 0) {
            View view = flipView2.getCurrentView().getChild();
            if (view instanceof FlipmagDetailView) {
                FlipmagDetailView detailView = (FlipmagDetailView) view;

                int pageIndex = detailView.getCurrentViewIndex();
                // The ad is requested for the flipmag's visible sub-page. A null AdInfo or an
                // empty ad means no insert.
                AdInfo ad = adManager.getAdForPage(pageIndex, null);

                if (ad != null && ad.ad != null) {
                    // The ad is keyed by its own page, which can differ from the sub-page that
                    // asked for it.
                    adsByPage.put(ad.ad.getPage(), ad.ad);
                    AdItemView adItemView = (AdItemView) View.inflate(this, R.layout.item_ad, null);

                    int flipWidth = view.getWidth();
                    int flipHeight = view.getHeight();
                    // A page not laid out yet reports 0 width or height. The ad then falls back to
                    // the manager's standard slot size.
                    if (flipWidth > 0 && flipHeight > 0) {
                        adItemView.setAd(ad, flipWidth, flipHeight);
                    } else {
                        Point p = FLAdManager.getAdSlotSize();
                        adItemView.setAd(ad, p.x, p.y);
                    }
                    adItemView.setVideoInfo(ad.ad.video_info);
                    adItemView.bindSection(section, currentItem2);

                    // replace any ad page already shown at this page index
                    Ad adModel = ad.ad;
                    FlipboardManager.checkUiThread("FlipmagDetailView:addAdPage");
                    int page = adModel.getPage();
                    // Any view already registered at that page index is removed first, so each
                    // index holds at most one ad page.
                    if (detailView.pageViews.get(page) != null) {
                        detailView.removeView(detailView.pageViews.get(page));
                        detailView.pageViews.remove(page);
                    }
                    detailView.addView(adItemView);
                    detailView.pageViews.put(adModel.getPage(), adItemView);
                }
            }
        }
    }

    /**
     * Checks the extras in order: image URL, then raw HTML, then URL to open. It returns null when
     * none is present. Chrome is set up with a null item, which hides the social bar.
     */
    private View createViewFromExtras(Bundle initialExtras) {
        DetailItemView contentView = null;
        if (initialExtras.containsKey("detail_image_url")) {
            // Turning off the inherited `touchEnabled` flag for image pages matches what
            // createItemView does for image items.
            touchEnabled = false;
            contentView = new ImageDetailView(this, initialExtras.getString("detail_image_url"));
            imageUrl = initialExtras.getString("detail_image_url");
            isImageDetail = true;
        } else if (initialExtras.containsKey("flipmag_show_html")) {
            webItemView = new WebDetailView(this);
            contentView = webItemView;
            ((WebDetailView) contentView).webView.loadData(initialExtras.getString("flipmag_show_html"), "text/html", "utf-8");
        } else if (initialExtras.containsKey("detail_open_url")) {
            webItemView = new WebDetailView(this);
            contentView = webItemView;
            String url = initialExtras.getString("detail_open_url");
            // Without the extra, the wide viewport is on, and overview mode follows the same flag.
            boolean useWideViewport = initialExtras.getBoolean("use_wide_viewport", true);
            ((WebDetailView) contentView).webView.getSettings().setUseWideViewPort(useWideViewport);
            ((WebDetailView) contentView).webView.getSettings().setLoadWithOverviewMode(useWideViewport);
            ((WebDetailView) contentView).loadUrl(url);
        }
        setupItemChrome(contentView, null);
        return contentView;
    }

    /**
     * Only readable, unread items are marked, so repeat visits to the same item send nothing.
     */
    private static void markItemRead(FeedItem feedItem, Section section) {
        if (feedItem != null && feedItem.canRead && !feedItem.isRead) {
            FlipboardManager.sharedInstance.markItemRead(section, feedItem);
            FlipboardManager.sharedInstance.markItemRead(section, (FeedItem) null);
        }
    }

    /**
     * A null item sends no event. The source becomes the event's `nav_from`.
     */
    public static void trackItemEntered(FeedItem feedItem, Section section, String source) {
        if (feedItem != null) {
            UsageEvent event = UsageEventFactory.createItemEvent(
                    UsageEvent$EventCategory.item,
                    UsageEvent$EventAction.enter,
                    section,
                    feedItem,
                    null);
            event.set(UsageEvent$CommonEventData.nav_from, source).submit();
        }
    }

    /**
     * `success` is set only when the end was reached. `time_spent` and `page_num` are added only
     * when positive, so single-page and non-flipmag items omit the page count.
     */
    public static void trackItemViewed(FeedItem feedItem, Section section, boolean reachedEnd, int flipCount, int totalNumberOfPages, long time_spent, String source) {
        if (feedItem != null) {
            UsageEvent itemViewedEvent = UsageEventFactory.createItemEvent(
                    UsageEvent$EventCategory.item,
                    UsageEvent$EventAction.viewed,
                    section,
                    feedItem,
                    null);
            if (reachedEnd) {
                itemViewedEvent.set(UsageEvent$CommonEventData.success, 1);
            }
            itemViewedEvent.set(UsageEvent$CommonEventData.flip_count, flipCount).set(UsageEvent$CommonEventData.nav_from, source);
            if (time_spent > 0) {
                itemViewedEvent.set(UsageEvent$CommonEventData.time_spent, time_spent);
            }

            if (totalNumberOfPages > 0) {
                itemViewedEvent.set(UsageEvent$CommonEventData.page_num, totalNumberOfPages);
            }
            itemViewedEvent.submit();
        }
    }

    /**
     * The page count is read only from flipmag views; any other view reports 0 pages, which
     * trackItemViewed omits.
     */
    private void reportItemTimeSpent(FeedItem currentItem, View contentView) {
        int totalPages = 0;
        if (contentView instanceof FlipmagDetailView) {
            totalPages = ((FlipmagDetailView) contentView).getNumberOfPages();
        }
        // Adds the open interval when resumed. For example, 30,000 ms banked plus a resume 5,000
        // ms ago gives 35,000.
        long time_spent = timeSpent + (resumeTime2 > 0 ? SystemClock.elapsedRealtime() - resumeTime2 : 0);
        // 12 * 60 * 60 * 1000 = 43,200,000 ms. Anything above that, or negative, is logged and
        // sent as 0.
        if (time_spent > 12 * 60 * 60 * 1000 || time_spent < 0) { // 12 hours
            Log.main.w("time_spent on item_viewed event is too high/low to be accurate");
            UsageLogger.logEvent(UsageEvent$EventAction.unwanted, "invalid_time_spent_on_item_viewed");
            time_spent = 0;
        }
        trackItemViewed(currentItem, section, reachedEnd, flipCountOnItem, totalPages, time_spent, contentDiscoverySource);
        // All per-item counters reset and the interval restarts now, so the next item's report
        // starts from zero.
        reachedEnd = false;
        flipCountOnItem = 1;
        timeSpent = 0;
        resumeTime2 = SystemClock.elapsedRealtime();
    }

    private void setupItemChrome(View contentView, FeedItem item) {
        // Pages built without an item, from URL or HTML extras, get their social bar hidden in the
        // toolbar branch.
        final boolean shouldHideSocialBar = item == null;
        if (item != null && item.id != null && contentView.findViewById(R.id.social_bar) != null) {
            SocialBarTablet socialBarTablet = (SocialBarTablet) contentView.findViewById(R.id.social_bar);
            // need to get parent item to determine if this item is an album or not
            section.loadItems();
            List<FeedItem> headItems = section.items;
            FeedItem parentItem = null;
            // The search finds the first group whose children include the item's id and stops at
            // the first match.
            for (FeedItem headItem : headItems) {
                if (headItem.items != null && !headItem.items.isEmpty()) {
                    for (FeedItem itemInAlbum : headItem.items) {
                        if (itemInAlbum.id != null && itemInAlbum.id.equals(item.id)) {
                            parentItem = headItem;
                            break;
                        }
                    }
                    if (parentItem != null) {
                        break;
                    }
                }
            }

            // Only an album counts as the parent. Any other group, or no match, falls back to the
            // item itself.
            if (parentItem != null && !parentItem.isAlbum()) {
                parentItem = null;
            }

            if (parentItem == null) {
                parentItem = item;
            }

            socialBarTablet.feedItem = parentItem;
            socialBarTablet.primaryItem = parentItem.getPrimaryItem();
            // The social bar acts on the original of the primary item when there is one.
            socialBarTablet.primaryItem = socialBarTablet.primaryItem.original != null ? socialBarTablet.primaryItem.original : socialBarTablet.primaryItem;
            socialBarTablet.section = section;
            // Items without social context use the default config service; the others use the
            // primary item's service.
            if (!parentItem.hasSocialContext() && !parentItem.isGoogleReaderItem()) {
                socialBarTablet.configService = FlipboardManager.sharedInstance.getConfigService("flipboard");
            } else {
                socialBarTablet.configService = FlipboardManager.sharedInstance.getConfigService(socialBarTablet.primaryItem.service);
            }
            socialBarTablet.primaryItem.addObserver(socialBarTablet);
            socialBarTablet.originalItem = socialBarTablet.primaryItem.getOriginal();
            socialBarTablet.originalItem.addObserver(socialBarTablet);
            socialBarTablet.bindView(socialBarTablet);
            socialBarTablet.toolbar = (FLToolbar) socialBarTablet.findViewById(R.id.toolbar);
            socialBarTablet.toolbar.updateHomeOptions(false, false);
            FlipboardActivity activityContext = (FlipboardActivity) socialBarTablet.getContext();
            FeedItem originalArticle = socialBarTablet.feedItem.getPrimaryItem().getOriginal();
            socialBarTablet.toolbar.inflateSocialActions(socialBarTablet.section, originalArticle, true, socialBarTablet.feedItem, UsageEvent$SocialActionNavFrom.detail);
            FeedActivity feedActivityContext = (FeedActivity) socialBarTablet.getContext();
            ((FeedActivity) activityContext).populateMenu(socialBarTablet.toolbar, originalArticle,
                    socialBarTablet.section, feedActivityContext);
            // The back-to-origin button shows only for sstream launches. Its text is the passed
            // title, falling back to the origin section's title.
            if (launchedBySstream && originSection != null) {
                Section backSection = originSection;
                Bundle backExtras = contentDiscoveryExtras;
                String backTitle = backToFlipboardTitle;
                Button button = (Button) socialBarTablet.findViewById(R.id.back_to_flipboard_button);
                button.setVisibility(View.VISIBLE);
                if (backTitle == null) {
                    backTitle = backSection.getTitle();
                }
                if (backTitle != null) {
                    button.setText(backTitle);
                } else {
                    button.setText(backSection.getTitle());
                }
                button.setOnClickListener(new SocialBarTablet$1(socialBarTablet, backSection, backExtras));
            }
        } else if (contentView.findViewById(R.id.toolbar) != null) {
            toolbar = (FLToolbar) contentView.findViewById(R.id.toolbar);
            Menu menu = toolbar.getMenu();
            if (currentItem != null) {
                if (currentItem != null) {
                    currentItem.isImage();
                    FeedItem originalArticle = currentItem.getPrimaryItem();
                    if (!currentItem.hasSocialContext() && !currentItem.isGoogleReaderItem()) {
                        FlipboardManager.sharedInstance.getConfigService("flipboard");
                        originalArticle = currentItem;
                    } else {
                        FlipboardManager.sharedInstance.getConfigService(originalArticle.service);
                    }
                    toolbar.inflateSocialActions(section, originalArticle, true, currentItem, UsageEvent$SocialActionNavFrom.detail);
                    populateMenu(toolbar, currentItem, section, this);
                }
                super.onCreateOptionsMenu(menu);
            } else if (imageUrl != null) {
                menu.add(0, R.id.menu_save_image, 0, R.string.save_image_to_device);
                toolbar.addMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (menuItem.getItemId() == R.id.menu_save_image) {
                            // A synthetic item holding only the large image URL is enough for the
                            // image saver.
                            FeedItem imageItem = new FeedItem("synthetic-client-unknown-item-type");
                            imageItem.image = new Image();
                            imageItem.image.largeURL = imageUrl;
                            ImageSaver.saveImage(DetailActivity.this, imageItem, section);
                            return true;
                        }
                        return false;
                    }
                });
            }
            // The toolbar's section button returns to the origin section with the discovery extras
            // and title.
            if (launchedBySstream && originSection != null) {
                toolbar.setSectionButton(originSection, contentDiscoveryExtras, backToFlipboardTitle);
            }

            if (shouldHideSocialBar) {
                SocialBarTablet socialBar = (SocialBarTablet) contentView.findViewById(R.id.social_bar);
                if (socialBar != null) {
                    socialBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The item id is saved only when a flip container exists, so single pages restore from the
     * intent. The JSON copy lets onCreate rebuild an item the section has lost.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        int count = flipCount;
        if (flipView2 != null) {
            if (currentItem2 != null && currentItem2.id != null) {
                outState.putString(EXTRA_CURRENT_ITEM, currentItem2.id);
            }
            // Saves this activity's banked flips plus the container's own flips.
            count += flipView2.flipCount;
        }
        if (currentItem2 != null) {
            outState.putString(STATE_ITEM_JSON, JsonMapper.toJson(currentItem2));
        }
        outState.putInt(EXTRA_FLIP_COUNT, count);
    }

    /**
     * Picks the view type in order: flipmag when there is a source magazine URL and meter access,
     * then image, video, RSS (needs both text and base URL), and finally a web page. It sets
     * `isFlipmag` and `isImageDetail` as side effects and returns null for a null item.
     */
    final View createItemView(FeedItem item) {
        ViewGroup contentView = null;
        if (item != null) {
            MeteringHelper$AccessType accessType = MeteringHelper.getAccessType(this, item);
            if (item.sourceMagazineURL != null && accessType != MeteringHelper$AccessType.NONE) {
                contentView = new FlipmagDetailView(this, item);
                this.isFlipmag = true;
            } else if (item.isImage()) {
                touchEnabled = false;
                // Tablets with neighbour ids use the tablet image layout. Phones, or a page with
                // no neighbours, get the full-screen image view.
                if (!FlipboardApplication.instance.tablet || itemIds == null || itemIds.isEmpty()) {
                    contentView = new ImageDetailView(this, item);
                    this.isImageDetail = true;
                } else {
                    ImageDetailTabletView imageDetailTabletView =
                            (ImageDetailTabletView) View.inflate(this, R.layout.detail_item_image_tablet, null);
                    contentView = imageDetailTabletView;
                    imageDetailTabletView.setItem(item);
                }
            } else if (item.isVideo()) {
                VideoDetailView videoDetailView = (VideoDetailView) View.inflate(this, R.layout.detail_item_video, null);
                contentView = videoDetailView;
                videoDetailView.setItem(item);
            } else if (item.rssText != null && item.rssBaseURL != null) {
                contentView = new RssDetailView(this, item);
            } else {
                webItemView = new WebDetailView(this, item);
                contentView = webItemView;
            }
            setupItemChrome(contentView, item);
        }
        return contentView;
    }

    /**
     * Returns null without a container or when the current index is past the last page.
     */
    private View getCurrentPageView() {
        if (flipView2 != null && flipView2.getCurrentViewIndex() < flipView2.getNumberOfPages()) {
            return flipView2.getChildViewAt(flipView2.getCurrentViewIndex());
        }
        return null;
    }

    @Override
    protected final String getPartnerId() {
        // The article's partner id, when present, replaces the inherited one.
        return (currentItem2 != null &&
                currentItem2.article != null &&
                currentItem2.article.partnerID != null) ?
                currentItem2.article.partnerID : super.getPartnerId();
    }

    @Override
    public final String getScreenName() {
        return "item";
    }

    @Override
    public final List<FeedItem> getFeedItems() {
        // The list can hold a single null when no item was found.
        return Collections.singletonList(currentItem2);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Full screen is reapplied after each configuration change.
        applyFullscreen();
    }

    @Override
    public void onDestroy() {
        // Teardown releases the ad manager, sends the viewed event for the page still shown, sends
        // the firstlaunch exit event, blanks the web view and drops the snapshot bitmap.
        super.onDestroy();

        if (adManager != null) {
            if (adManagerListener != null) {
                adManager.removeListener(adManagerListener);
                adManagerListener = null;
            }
            adManager.releaseAd(-1, false);
        }

        // Without a container the view stays null, so the report carries no page count.
        View contentView = null;
        if (this.flipView2 != null) {
            int index = this.flipView2.getCurrentViewIndex();
            if (this.flipView2.getNumberOfPages() > index) {
                contentView = this.flipView2.getChildViewAt(index);
            }
        }
        reportItemTimeSpent(this.currentItem2, contentView);

        String type = null;
        if (isTermsOfUse) {
            type = "tos";
        } else if (isPrivacyPolicy) {
            type = "privacy_policy";
        } else if (isForgetPassword) {
            type = "forget_username_pwd";
        }
        if (type != null) {
            UsageEvent.create(UsageEvent$EventAction.exit, UsageEvent$EventCategory.firstlaunch).set(UsageEvent$CommonEventData.type, type).submit();
        }
        if (webItemView != null && webItemView.getWebView() != null) {
            // Loading empty HTML replaces the page content in the web view.
            webItemView.getWebView().loadData("", "text/html", "utf-8");
        }
        if (snapshotBitmap != null) {
            snapshotBitmap = null;
        }
    }

    @Override
    public void finish() {
        Intent result = new Intent();
        // The result counts this page as one flip plus banked and container flips. For example, 2
        // banked and 3 container flips give 6.
        int count = flipCount + 1;
        if (flipView2 != null) {
            count += flipView2.flipCount;
        }
        result.putExtra("usage_intent_extra_flipcount", count);
        // The current item id is returned only when the page had neighbours, because only then may
        // it differ from the one opened.
        if (itemIds != null && !itemIds.isEmpty() && currentItem2 != null && currentItem2.id != null) {
            result.putExtra("extra_result_item_id", currentItem2.id);
        }
        // Active time uses wall-clock milliseconds from the inherited fields, plus time reported
        // by child activities.
        long activeTime1 = activeTime;
        if (resumeTime > 0) {
            activeTime1 += (System.currentTimeMillis() - resumeTime);
        }
        result.putExtra("extra_result_active_time", activeTime1 + childActiveTime);
        if (getCurrentPageView() instanceof FlipmagDetailView) {
            result.putExtra("extra_result_is_flipmag", true);
        }
        result.putExtra("pages_since_last_ad", this.pagesSinceLastAd);
        // Result code 3 carries the extras back to the caller.
        setResult(3, result);
        super.finish();
        // The fade-out must be set after super.finish for the closing transition to pick it up.
        if (isImageDetail) {
            overridePendingTransition(0, R.anim.fade_out);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Child time and flips are added up for every result that carries extras, whatever the
        // request code.
        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                childActiveTime += extras.getLong("extra_result_active_time", 0);
                flipCount += extras.getInt("usage_intent_extra_flipcount", 0);
            }
        }
    }

    @Override
    protected final String getAmlUrl() {
        // The article URL, when present, replaces the inherited one.
        return (currentItem2 != null &&
                currentItem2.article != null &&
                currentItem2.article.url != null) ? currentItem2.article.url : super.getAmlUrl();
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // Trackball events are consumed and ignored.
        return true;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // On tablets with a flip container, a two-finger pinch shrinks the page and can close it.
        // Single pages and phones skip this.
        if (FlipboardApplication.instance.tablet && !isSinglePage) {
            int action = e.getAction();

            if (e.getPointerCount() >= 2) {
                float x1 = Math.abs(e.getX(0) - e.getX(1));
                float y1 = Math.abs(e.getY(0) - e.getY(1));
                // The pinch span is the straight-line distance between the first two pointers.
                double squaredDistance = Math.pow(x1, 2) + Math.pow(y1, 2);
                currentPinchDistance = Math.sqrt(squaredDistance);

                ViewGroup container = (ViewGroup) getContentView();
                // Without a laid-out content view there is nothing to scale, and the event is
                // dropped.
                if (container == null || container.getChildCount() == 0) {
                    return false;
                }

                View view = container.getChildAt(0);
                if (openedFromSectionFragment && snapshotBitmap != null) {
                    // The snapshot is drawn behind the shrinking page, so the previous screen
                    // shows through.
                    container.setBackgroundDrawable(new BitmapDrawable(getResources(), snapshotBitmap));
                }
                if (initialPinchDistance > 0) {
                    // The page only shrinks, never grows. For example, a start of 400 px and a
                    // span of 300 px give a scale of 0.75.
                    float scale = (float) (currentPinchDistance / initialPinchDistance);
                    scale = Math.min(1.0f, scale);
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                }
            }

            // The span at the moment the second finger lands becomes the baseline.
            if ((e.getPointerCount() == 2 && action == MotionEvent.ACTION_DOWN) ||
                    action == MotionEvent.ACTION_POINTER_2_DOWN) {
                initialPinchDistance = currentPinchDistance;
            }
            if (action == MotionEvent.ACTION_UP || (action & MotionEvent.ACTION_POINTER_UP) == MotionEvent.ACTION_POINTER_UP) {
                if (initialPinchDistance > 0) {
                    // For example, with a start of 400 px, ending at 420 px (at most 440) closes
                    // the page, while ending at 470 px just resets.
                    if (currentPinchDistance <= initialPinchDistance * MAX_PERCENT_DIFF) {
                        if (launchedByFlipboard) {
                            isImageDetail = true;
                            finish();
                        } else {
                            navigateUp();
                        }
                        return true;
                    }
                }
                initialPinchDistance = 0;
            }
            // Multi-pointer events never reach the views below while pinch handling is active.
            if (e.getPointerCount() > 1) {
                return false;
            }
        } else if (webItemView != null) {
            // Touch handling in the inherited activity stays on unless the web page is scrolled
            // sideways with a single finger.
            touchEnabled = (webItemView.getWebView() == null || webItemView.getWebView().getScrollX() == 0 || e.getPointerCount() > 1);
        }
        try {
            return super.dispatchTouchEvent(e);
        } catch (IllegalArgumentException ex) {
            Log.main.w("%-E", ex);
            return false;
        }
    }

    @Override
    public void startActivity(Intent intent) {
        if (!(intent.getAction() != null && Intent.ACTION_VIEW.equals(intent.getAction()) &&
                intent.getCategories() != null && intent.getCategories().contains(Intent.CATEGORY_BROWSABLE) &&
                intent.getDataString() != null && intent.getDataString().contains("flipmag://"))) {
            super.startActivity(intent);
        }
    }

    public final void onPageFlipped(FlipUtil$Direction direction) {
        if (flipView2 != null) {
            View view = getCurrentPageView();
            FeedItem item = null;
            // Only pages that hold a feed item carry one. Interstitials, roadblocks and loading
            // views leave `item` null.
            if (view != null && view instanceof FeedItemHolder) {
                item = ((FeedItemHolder) view).getItem();
            }

            boolean sameItem = false;
            if (item != null) {
                // Flipping within the same item only counts a flip and does not change the window.
                if (item.equals(currentItem2)) {
                    flipCountOnItem++;
                    sameItem = true;
                } else {
                    FeedItem previousItem = currentItem2;
                    int index = flipView2.getCurrentViewIndex();
                    View previousView = null;
                    // The page the user came from sits one index back for a forward flip, or one
                    // index ahead for a backward flip. It is read only when that index is in
                    // range.
                    if (flipView2 != null &&
                            flipView2.getNumberOfPages() > (index + (direction == FlipUtil$Direction.NEXT ? -1 : 1)) &&
                            (index + (direction == FlipUtil$Direction.NEXT ? -1 : 1)) >= 0) {
                        previousView = flipView2.getChildViewAt(index + (direction == FlipUtil$Direction.NEXT ? -1 : 1));
                    }
                    // The new item is set before the previous item's report, which uses
                    // `previousItem` and `previousView` captured above.
                    currentItem2 = ArticlePreloader.unwrapActivityItem(item);
                    markItemRead(this.currentItem2, this.section);
                    reportItemTimeSpent(previousItem, previousView);
                    trackItemEntered(item, this.section, contentDiscoverySource);
                    MeteringHelper.markItemRead(this, item);
                    // A new item means a new ad manager, built off the main thread for the page
                    // now shown.
                    final int currentViewIndex = flipView2.getCurrentViewIndex();
                    Observable.just((Object) null).compose(Transformers.forLifecycle(this))
                            .observeOn(Schedulers.computation())
                            .doOnNext(new Action1() {
                                @Override
                                public void call(Object o) {
                                    loadAdsForPage(currentViewIndex);
                                }
                            }).subscribe();
                }
            }

            if (!sameItem) {
                int currentViewIndex = flipView2.getCurrentViewIndex();
                int N = flipView2.getNumberOfPages();
                // Counts pages left in the flip direction. For example, with 3 pages and the
                // current page at index 2 going NEXT, 3 - 2 - 1 = 0, which is below a
                // `minPagesAhead` of 1, so a page is added.
                int pagesFromFirst = (direction == FlipUtil$Direction.NEXT) ? N - currentViewIndex - 1 : currentViewIndex;

                // Backward flips add a page only when the user reached the first page.
                boolean insertNewPage = (direction == FlipUtil$Direction.NEXT && pagesFromFirst < minPagesAhead && flipView2.getNumberOfPages() > 0) ||
                        (direction == FlipUtil$Direction.PREVIOUS && currentViewIndex <= 0);

                // Growth stops once `pagesAddedCount` exceeds `maxInsertedPages`, until trimming
                // brings it back down.
                if (insertNewPage && pagesAddedCount <= maxInsertedPages) {
                    final FlipUtil$Direction finalDirection = direction;
                    manager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadPagesInDirection(finalDirection);
                        }
                    });
                }
            }
        }
    }

    final void loadPagesInDirection(FlipUtil$Direction direction) {
        FeedItem item2 = null;
        int N = flipView2.getNumberOfPages();
        // Scans inward from the edge in the flip direction, from index 0 for PREVIOUS or the last
        // index for NEXT, until a page holding an item is found. A roadblock ends the scan with
        // nothing found.
        int i = (direction == FlipUtil$Direction.PREVIOUS) ? 0 : N - 1;
        int indexOfItemInDirection = -1;
        boolean foundItem = false;

        while (!foundItem && i >= 0 && i < N) {
            View view = flipView2.getChildViewAt(i);

            if (view instanceof RoadBlock) {
                break;
            }

            foundItem = view instanceof FeedItemHolder;
            if (foundItem) {
                FeedItem item = ((FeedItemHolder) view).getItem();
                // The neighbour is the next or previous id in `itemIds`. For example, with ids [a,
                // b, c, d] and c on the last page, NEXT picks d.
                int index = itemIds.indexOf(item.id);
                int delta = (direction == FlipUtil$Direction.NEXT) ? 1 : -1;
                indexOfItemInDirection = index + delta;
            } else {
                if (direction == FlipUtil$Direction.NEXT) {
                    --i;
                } else {
                    ++i;
                }
            }
        }

        // An index outside `itemIds` means the end of the list in that direction, and nothing is
        // added.
        if (indexOfItemInDirection >= 0 && indexOfItemInDirection < itemIds.size()) {
            String id = itemIds.get(indexOfItemInDirection);
            item2 = section.findItem(id);
        }

        // -1 appends for forward loading; 0 prepends for backward loading.
        int index2 = (direction == FlipUtil$Direction.NEXT) ? -1 : 0;

        if (item2 != null && isMetered) {
            View view = flipView2.getChildViewAt(flipView2.getCurrentViewIndex());
            // No meter page is added while the user is already on one.
            if (!(view instanceof Interstitial || view instanceof RoadBlock)) {
                MeteringHelper$AccessType accessType = MeteringHelper.getAccessType(this, item2);
                if (accessType == MeteringHelper$AccessType.COUNTED) {
                    // the next item counts against the meter, show an interstitial first
                    Interstitial interstitial = (Interstitial) View.inflate(this, R.layout.nyt_interstitial, null);
                    String sectionTitle = section.getTitle();
                    interstitial.titleView.setText(item2.getTitle());
                    interstitial.sectionTitleView.setText(sectionTitle);
                    interstitial.contentService = item2.contentService;
                    // `dateCreated` is in seconds and is multiplied to milliseconds for
                    // formatting.
                    String date = DateUtils.formatDateTime(interstitial.getContext(), item2.dateCreated * 1000L, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
                    ConfigService service = FlipboardManager.sharedInstance.getConfigService(interstitial.contentService);
                    interstitial.backgroundImage.setImage(service.meteringInterstitialBackgroundUrl);
                    String statusFormat = MeteringHelper.getStatusMessage(service);
                    // The read count and status line are filled only when the service supplies a
                    // status format.
                    if (statusFormat != null) {
                        interstitial.readCount = MeteringHelper.getItemsReadThisPeriod(interstitial.getContext(), interstitial.contentService);
                        interstitial.statusView.setText(Format.format(statusFormat,
                                interstitial.readCount,
                                service.meteringMaxArticleCountPerSession,
                                service.displayName()));
                    }
                    String signIn = Format.format(interstitial.getResources().getString(R.string.sign_in_link_format), service.displayName());
                    interstitial.signInView.setText(signIn);
                    String authorName = item2.getAuthorDisplayName();
                    if (authorName != null) {
                        interstitial.bylineView.setText(authorName + " | " + date.toUpperCase());
                    } else {
                        interstitial.bylineView.setText(date.toUpperCase());
                    }
                    interstitial.serviceLogo.setImage(service.meteringPartnerLogo);
                    interstitial.serviceLogo.setTag(interstitial.contentService);
                    flipView2.addFlippableView(index2, interstitial, null);
                    // Clearing `item2` keeps the article itself from being added in this call.
                    item2 = null;
                } else if (accessType == MeteringHelper$AccessType.NONE) {
                    // metering limit reached, show a roadblock instead of the item
                    RoadBlock roadBlock = (RoadBlock) View.inflate(this, R.layout.nyt_roadblock, null);
                    roadBlock.setService(item2.contentService);
                    flipView2.addFlippableView(index2, roadBlock, null);
                    item2 = null;
                }
            }
        }

        if (item2 != null) {
            View previousItemView = createItemView(item2);
            flipView2.addFlippableView(index2, previousItemView, null);
            // Only real item pages are counted toward the window limit.
            pagesAddedCount++;

            if (FlipboardApplication.instance.tablet && openedFromSectionFragment) {
                notifySectionFragment();
            }
        }
    }

    @Override
    protected final void applyOrientation() {
        // Flipmag pages follow the inherited rule, except on one device model matched by
        // manufacturer and model strings, which is locked to portrait. Other pages follow the
        // user's rotation setting.
        if (isFlipmag) {
            if (Build.MANUFACTURER.toLowerCase().contains("amazon") && Build.MODEL.toLowerCase().equals("kftt")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                super.applyOrientation();
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    public void onCloseCornerPressed(View v) {
        navigateUp();
    }

    public void onDetailImageClicked(View v) {
        // Media does not open after the touch has moved or with several fingers down.
        if (!FlipboardManager.sharedInstance.hasTouchMoved() && !FlipboardManager.sharedInstance.isMultiTouch()) {
            // The clicked view's tag must be the item; other tags are ignored.
            if (v.getTag() instanceof FeedItem) {
                FeedItem item = (FeedItem) v.getTag();
                if (item.isImage()) {
                    Intent intent = new Intent(this, DetailActivityStayOnRotation.class);
                    // Images open in a separate viewer that keeps its orientation on rotation,
                    // with the item id and section id.
                    intent.putExtra(EXTRA_CURRENT_ITEM, item.getIdString());
                    intent.putExtra("sid", this.section.tocSection.remoteid);
                    startActivityForResult(intent, REQUEST_VIEW_IMAGE);
                } else if (item.isVideo()) {
                    String videoService = item.videoService;
                    // When the player is available and the service is youtube, the video id is
                    // taken from the "v" query parameter of the site URL, or the source URL when
                    // there is no site URL. For example, "watch?v=abc" gives "abc". Otherwise
                    // VideoUtil opens the video.
                    if (YouTubeSupport.isYouTubeAvailable() &&
                            videoService != null &&
                            videoService.equals("youtube")) {
                        String videoSiteUrl = item.videoSiteURL != null ? item.videoSiteURL : item.sourceURL;
                        Uri videoUri = Uri.parse(videoSiteUrl);
                        String videoId = videoUri.getQueryParameter("v");
                        Intent intent = new Intent(this, YouTubePlayerActivity.class);
                        intent.putExtra("youtube_video_id", videoId);
                        intent.putExtra(EXTRA_CURRENT_ITEM, item.getIdString());
                        intent.putExtra("sid", this.section.tocSection.remoteid);
                        intent.putExtra("fromInsideitem", true);
                        startActivityForResult(intent, REQUEST_VIEW_IMAGE);
                    } else {
                        VideoUtil.openVideo(this, item, this.section.tocSection.remoteid, false);
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Banks the visible time since the last resume. Zeroing `resumeTime2` keeps
        // reportItemTimeSpent from adding an interval while paused.
        timeSpent += SystemClock.elapsedRealtime() - resumeTime2;
        resumeTime2 = 0;

        // check if the user has hit the meter
        if (flipView2 != null && flipView2.getNumberOfPages() > 0 && isMetered) {
            int index = flipView2.getCurrentViewIndex();
            View view = flipView2.getChildViewAt(index);
            boolean hasHitMeter = view instanceof RoadBlock || view instanceof Interstitial;
            if (hasHitMeter) {
                finish();
            }
        }

        // On store builds flagged by `isSamsungStore`, the web view is paused and resumed with the
        // activity.
        if (FlipboardManager.isSamsungStore &&
                this.webItemView != null &&
                this.webItemView.getWebView() != null) {
            this.webItemView.getWebView().onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        this.resumeTime2 = SystemClock.elapsedRealtime();

        // Ads are reloaded for the current page on every resume. Without a container, index 0 is
        // passed and loadAdsForPage returns at once.
        final int index = flipView2 != null ? flipView2.getCurrentViewIndex() : 0;
        Observable.just((Object) null).compose(Transformers.forLifecycle(this))
                .observeOn(Schedulers.computation())
                .doOnNext(new Action1() {
                    @Override
                    public void call(Object o) {
                        loadAdsForPage(index);
                    }
                }).subscribe();

        if (FlipboardManager.isSamsungStore &&
                this.webItemView != null &&
                this.webItemView.getWebView() != null) {
            this.webItemView.getWebView().onResume();
        }

        if (FlipboardApplication.instance.tablet && openedFromSectionFragment) {
            notifySectionFragment();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        if (flipView2 != null) {
            // onCreate has already built the container by now, so the saved count plus one goes to
            // the container when it exists and to the banked count otherwise.
            flipView2.flipCount = savedState.getInt(EXTRA_FLIP_COUNT) + 1;
        } else {
            flipCount = savedState.getInt(EXTRA_FLIP_COUNT) + 1;
        }
    }

    @Override
    public void onBackPressed() {
        View view = null;
        // A single web page gets the back press first, or else the current flip page does. A web
        // view that can go back in its history consumes it.
        if (isSinglePage && contentView != null && contentView instanceof WebDetailView) {
            view = contentView;
        } else {
            view = getCurrentPageView();
        }
        if (view instanceof WebDetailView && ((WebDetailView) view).goBack()) {
            return;
        }

        // Next the top fragment on the back stack is removed and popped. Only when there is none
        // does the activity handle back normally.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count > 0) {
            String tag = getSupportFragmentManager().getBackStackEntryAt(count - 1).getName();
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                getSupportFragmentManager().popBackStack();
                return;
            }
        }
        super.onBackPressed();
    }

    public void onShareClicked(View v) {
        // The share button's tag carries the item to share; an untagged button does nothing.
        if (v.getTag() != null && v.getTag() instanceof FeedItem) {
            FeedItem feedItem = (FeedItem) v.getTag();
            SocialHelper.shareToConfiguredService(this, section, feedItem, UsageEvent$SocialActionNavFrom.detail);
        }
    }

    /**
     * Runs on the computation scheduler. For the current item it replaces any existing ad manager,
     * releasing the old one and removing its listener. `startListener` stays true unless another
     * thread created a manager between the outer null check and the lock.
     */
    final void loadAdsForPage(final int position) {
        FeedItem currentItem = this.currentItem2;
        if (currentItem != null && flipView2 != null) {
            boolean startListener = true;
            if (adManager != null) {
                synchronized (adLock) {
                    if (adManagerListener != null) {
                        adManager.removeListener(adManagerListener);
                        adManagerListener = null;
                    }
                    adManager.releaseAd(-1, false);
                    adManager = FLAdManager.create(section.tocSection.remoteid, currentItem);
                }
            } else {
                synchronized (adLock) {
                    if (adManager == null) {
                        adManager = FLAdManager.create(section.tocSection.remoteid, currentItem);
                    } else {
                        startListener = false;
                    }
                }
            }

            MessageListener listener = null;
            synchronized (adLock) {
                // A new listener is made only when none is attached, so each manager gets one
                // listener. AD_RECEIVED hands off to insertAdPage on the UI thread.
                if (adManagerListener == null) {
                    adManagerListener = new MessageListener<FLAdManager, FLAdManager$Message, Ad>() {
                        @Override
                        public void onMessage(FLAdManager instance, FLAdManager$Message message, final Ad ad) {
                            switch (message) {
                                case AD_RECEIVED:
                                    FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            insertAdPage();
                                        }
                                    });
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
                    listener = adManagerListener;
                }
            }

            if (listener != null) {
                adManager.addListener(listener);
            }
            if (startListener) {
                // The manager starts counting from the given page and the pages seen since the
                // last ad, carried across items and activities.
                adManager.start(position, pagesSinceLastAd);
            }

            // If a flipmag is on screen, its current sub-page's impression is recorded straight
            // away, with the ad from `adsByPage` or none.
            View contentView = flipView2.getCurrentView().getChild();
            if (contentView instanceof FlipmagDetailView) {
                FlipmagDetailView view = (FlipmagDetailView) contentView;
                int pageIndex = view.getCurrentViewIndex();
                Ad ad = adsByPage.get(pageIndex);
                adManager.recordImpression(pageIndex, ad, 0);
                pagesSinceLastAd = adManager.pagesSeen;
            }
        }
    }
}
