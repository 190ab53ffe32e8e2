/*
 * Shows one magazine item as a paged web page inside a flipper, mixing web pages with extra native
 * page views in one index space. The constructor inflates the phone or tablet layout, shows a
 * loading indicator and configures the web view, then defers loading to the first onLayout. That
 * layout sends page sizes, flags, subscription, end-of-article and audio state to the bridge
 * before loading the URL. Bridge callbacks later set content width and height, from which
 * getNumberOfPages derives the web page count. drawPage and setCurrentViewIndex map an overall
 * page index either to a native page view or to a slice of the web view.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;

import com.flipboard.goldengate.bridge.FlipmagBridge;

import flipboard.activities.DetailActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLViewFlipper;
import flipboard.gui.FLWebView;
import flipboard.gui.SocialBarTablet;
import flipboard.gui.flipping.FlippingContainer;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.Account;
import flipboard.service.ArticlePreloader;
import flipboard.service.FlipboardManager;
import flipboard.service.SourceMagazineTask;
import flipboard.service.User;
import flipboard.service.audio.FLAudioManager;
import flipboard.service.audio.FLAudioManager$AudioMessage;
import flipboard.toolbox.MessageListener;
import flipboard.toolbox.StringUtil;
import flipboard.toolbox.UrlUtil;
import flipboard.toolbox.ViewUtil;
import flipboard.util.Log;
import flipboard.util.MeteringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FlipmagDetailView extends FLViewFlipper implements FeedItemHolder {
    public final FlipboardManager flipboardManager = FlipboardManager.sharedInstance;
    public FlipmagBridge magazineBridge;
    /**
     * Visibility strings keyed by web page index (native page views not counted); the value
     * "hidden" suppresses the tablet social bar and close corner on that page.
     */
    protected Map<Integer, String> pageVisibility;
    /**
     * Native page views keyed by their overall page index; any index without an entry is a slice
     * of the web page.
     */
    public SparseArray<View> pageViews = new SparseArray<>();
    /**
     * Scroll width of the page in pixels, set by the width callback; 0 until that callback
     * arrives.
     */
    protected float contentWidth;
    /**
     * Web view width in pixels captured at the first layout; on tablets this is the width of one
     * horizontal page.
     */
    protected float webWidth;
    MessageListener<FLAudioManager, FLAudioManager$AudioMessage, Object> audioListener;
    /**
     * Web view size in density-independent units, rounded up at layout.
     */
    float pageWidth;
    float pageHeight;
    /**
     * Urls in the web view for the magazine.
     */
    List<String> linkUrls;
    /**
     * Source magazines for urls in a magazine.
     */
    Map<String, String> sourceMagazineUrls;
    protected FeedItem feedItem;
    FLBusyView loadingSpinner;
    View loadingIndicatorWithText;
    /**
     * Set from the flipmag_to_flipmag_links preference in the constructor.
     */
    boolean flipmagToFlipmagLinks = false;
    /**
     * Keeps setViewIsVisible(true) from being sent more than once.
     */
    private boolean viewVisibleSent = false;
    /**
     * Read by the web view touch listener; true from construction until hideLoadingIndicator
     * clears it.
     */
    protected boolean touchEnabled;
    protected boolean isTablet;
    public FLWebView webView;
    protected float density;
    /**
     * Web view height in pixels; on phones this is the height of one vertical page.
     */
    protected float webHeight;
    protected float contentHeight;
    /**
     * URL waiting to be loaded at the next layout; set only when the web view was configured, and
     * cleared once loaded.
     */
    private String pendingUrl;
    private View toolbar;
    private View closeCorner;
    private SharedPreferences preferences;
    private int nextViewIndex;
    private int currentViewIndex;
    public static final Log logger = Log.getLog("flipmag");
    final FLAudioManager audioManager = flipboardManager.getAudioManager();

    /**
     * Remembers a link url found in the page, once.
     */
    static void addLinkUrl(FlipmagDetailView view, String url) {
        // Created lazily, so linkUrls stays null until the first link is found.
        if (view.linkUrls == null) {
            view.linkUrls = new ArrayList<>();
        }
        // The contains check is a linear scan, and a URL already recorded is not added again, so
        // each URL appears once in the list.
        if (!view.linkUrls.contains(url)) {
            view.linkUrls.add(url);
        }
    }

    /**
     * Looks up the source magazine of each remembered link url.
     */
    static void fetchSourceMagazines(FlipmagDetailView view) {
        // Does nothing when no links were recorded; otherwise each call starts a lookup for every
        // recorded URL, including ones looked up before.
        if (view.linkUrls != null && !view.linkUrls.isEmpty()) {
            for (String url : view.linkUrls) {
                // The map is created before the first task so the callback always has a map to
                // synchronize on and write into.
                if (view.sourceMagazineUrls == null) {
                    view.sourceMagazineUrls = new ArrayMap<>();
                }
                FlipmagDetailView$4 callback = new FlipmagDetailView$4(view, url);
                FlipboardManager manager = FlipboardManager.sharedInstance;
                User user = FlipboardManager.sharedInstance.currentUser;
                // The task gets the encoded URL, while the callback keys its result by the raw
                // URL, matching the entries in linkUrls.
                String encodedUrl = UrlUtil.encode(url);
                new SourceMagazineTask(manager, user).configure(encodedUrl, callback);
            }
        }
    }

    /**
     * Opens the detail screen for an image of the page.
     */
    static void showImageDetail(FlipmagDetailView view, String imageUrl) {
        // The cast requires the view's context to be a FlipboardActivity.
        FlipboardActivity activity = (FlipboardActivity) view.getContext();
        Intent intent = new Intent(activity, DetailActivity.class);
        // The image URL and the item's section ID are passed to the detail screen as extras.
        intent.putExtra("detail_image_url", imageUrl);
        intent.putExtra("sid", view.feedItem.sectionID);
        view.getContext().startActivity(intent);
        // Replaces the default activity transition with a fade.
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Asks the page for its scroll height and width.
     */
    static void requestContentSize(FlipmagDetailView view) {
        // Both requests are asynchronous; their results reach setContentHeight and setContentWidth
        // through the callbacks, already scaled by density.
        view.magazineBridge.getScrollHeight(new FlipmagDetailView$7(view));
        view.magazineBridge.getScrollWidth(new FlipmagDetailView$8(view));
    }

    /**
     * Hides the loading indicator and stops consuming touches.
     */
    static void hideLoadingIndicator(FlipmagDetailView view) {
        // Tablets use the indicator with text and phones the spinner, the same choice the
        // constructor makes.
        View loadingIndicator = FlipboardApplication.instance.tablet ? view.loadingIndicatorWithText
                : view.loadingSpinner;
        if (loadingIndicator != null && loadingIndicator.getVisibility() == View.VISIBLE) {
            // Hiding is posted with the chosen indicator, and only when that indicator is
            // currently visible.
            view.flipboardManager.post(new FlipmagDetailView$5(view, loadingIndicator));
        }
        view.touchEnabled = false;
    }

    /**
     * Does all setup for one feed item; the public constructor delegates here.
     */
    private FlipmagDetailView(FlipboardActivity activity, FeedItem item, byte unused) {
        super(activity);
        feedItem = item;
        pageVisibility = new ArrayMap<Integer, String>();

        isTablet = FlipboardApplication.instance.tablet;
        // Placeholder until the display density is read below; the sizes stay 0 until the first
        // layout and the size callbacks.
        density = 1.0f;
        webHeight = 0.0f;
        webWidth = 0.0f;
        contentHeight = 0.0f;
        contentWidth = 0.0f;

        // The tablet layout has a social bar and a close corner; the phone layout has only a
        // toolbar, so closeCorner stays null on phones.
        if (FlipboardApplication.instance.tablet) {
            inflate(activity, R.layout.detail_item_flipmag_tablet, this);
            toolbar = findViewById(R.id.social_bar);
            closeCorner = findViewById(R.id.close_corner);
        } else {
            inflate(activity, R.layout.detail_item_flipmag, this);
            toolbar = findViewById(R.id.toolbar);
        }

        /**
         * Search for and show loading indicator.
         */
        loadingSpinner = (FLBusyView) findViewById(R.id.loading_indicator_spinner);
        loadingIndicatorWithText = findViewById(R.id.loading_indicator_with_text);

        // The indicator is shown only when this view is active in its flipper (or not inside one),
        // and fades in only if it is not already visible.
        if (isActiveInFlipper()) {
            FlipboardManager.checkUiThread("FlipmagDetailViewTablet:showLoadingIndicator");
            View loadingIndicator = FlipboardApplication.instance.tablet ? loadingIndicatorWithText : loadingSpinner;
            if (loadingIndicator != null && loadingIndicator.getVisibility() != View.VISIBLE) {
                if (isActiveInFlipper()) {
                    loadingIndicator.startAnimation(AnimationUtils.loadAnimation(getContext(),
                            android.R.anim.fade_in));
                }
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }
        // From here, touches on the web view are consumed until hideLoadingIndicator clears this
        // flag.
        touchEnabled = true;

        String type = item.type;
        String url = ArticlePreloader.toFlipmagUrl(item.sourceMagazineURL);
        density = getResources().getDisplayMetrics().density;

        preferences = FlipboardManager.sharedInstance.prefs;
        if (preferences.getBoolean("flipmag_to_flipmag_links", false)) {
            flipmagToFlipmagLinks = true;
        }

        // An item of type "status" or one with no flipmag URL leaves webView, magazineBridge and
        // pendingUrl null, so onLayout does no page setup.
        if (!"status".equals(type) && url != null) {
            webView = (FLWebView) findViewById(R.id.web_preview);
            webView.setOnTouchListener(new FlipmagDetailView$1(this));
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.setPadding(0, 0, 0, 0);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setHapticFeedbackEnabled(false);
            webView.setOnLongClickListener(new FlipmagDetailView$2(this));
            WebSettings webSettings = webView.getSettings();
            // Plugins, zoom, wide viewport and overview mode are turned off, so the page lays out
            // to the web view's own width without zooming.
            webSettings.setPluginState(WebSettings.PluginState.OFF);

            webSettings.setLoadWithOverviewMode(false);
            webSettings.setUseWideViewPort(false);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setSupportZoom(false);

            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            StringBuilder builder = new StringBuilder();
            // Appends platform details to the default user agent in the form
            // default/release(sdk)/manufacturer/model.
            builder.append(webSettings.getUserAgentString()).append("/").append(Build.VERSION.RELEASE).append("(")
                    .append(Build.VERSION.SDK_INT).append(")").append("/").append(Build.MANUFACTURER).append("/")
                    .append(Build.MODEL);
            webSettings.setUserAgentString(builder.toString());

            FlipmagDetailView$FLBridge flBridge = new FlipmagDetailView$FLBridge(this);
            // Exposes the bridge object to page scripts under the name FLBridgeAndroid, limited to
            // its JavascriptInterface-annotated methods.
            webView.addJavascriptInterface(flBridge, "FLBridgeAndroid");
            webView.setWebViewClient(new FlipmagWebViewClient(this, getContext()));
            webView.setOnTouchListener(new FlipmagDetailView$3(this));

            // The bridge wraps this web view; the URL is not loaded yet but kept for onLayout,
            // when the web view has a measured size.
            magazineBridge = new FlipmagBridge(webView);
            pendingUrl = url;
        }
    }

    public FlipmagDetailView(FlipboardActivity activity, FeedItem item) {
        this(activity, item, (byte) 0);
    }

    /**
     * Called by the height callback with a pixel value; on phones getNumberOfPages divides it by
     * webHeight.
     */
    public final void setContentHeight(int height) {
        contentHeight = (float) height;
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Every child is laid out to the full size of this view, on top of the superclass's
        // layout.
        int i = getChildCount();
        while (--i >= 0) {
            getChildAt(i).layout(0, 0, (r - l), (b - t));
        }

        // Runs the page setup once, on the first layout after construction, because it needs the
        // web view's measured size.
        if (pendingUrl != null) {
            String url = pendingUrl;
            // Example: a 1080 px wide web view at density 2.625 gives 411.43, rounded up to 412.
            pageWidth = (float) Math.ceil(webView.getWidth() / density);
            pageHeight = (float) Math.ceil(webView.getHeight() / density);
            webHeight = (float) webView.getHeight();
            webWidth = (float) webView.getWidth();

            boolean isPortrait = getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT;

            int socialBarHeight = toolbar.getHeight();

            Activity activity = (Activity) getContext();

            int screenWidth = ViewUtil.getScreenWidth(activity);
            int screenHeight = ViewUtil.getScreenHeight(activity);
            int statusBarHeight = ViewUtil.getStatusBarHeight(getContext());
            float contentInsetLeft = ViewUtil.getInset(activity, 1);
            float contentInsetBottom = ViewUtil.getInset(activity, 2);

            float screenWidthPx;
            float screenHeightPx;
            float webViewWidthPx;
            float webViewHeightPx;
            // In portrait, the first Size uses the web view's measured size, and the second uses
            // the screen height and the screen width less the status bar and bottom inset. In
            // landscape, the first uses the screen size less the status bar and left inset, and
            // the second the web view's size.
            if (isPortrait) {
                screenWidthPx = (float) webView.getWidth();
                screenHeightPx = (float) webView.getHeight();
                webViewWidthPx = (float) screenHeight;
                webViewHeightPx = screenWidth - statusBarHeight - contentInsetBottom;
            } else {
                screenWidthPx = (float) screenWidth;
                screenHeightPx = screenHeight - statusBarHeight - contentInsetLeft;
                webViewWidthPx = (float) webView.getWidth();
                webViewHeightPx = (float) webView.getHeight();
            }

            // All four values are converted to density-independent units before being sent.
            float screenWidthPt = screenWidthPx / density;
            float screenHeightPt = screenHeightPx / density;
            float webViewWidthPt = webViewWidthPx / density;
            float webViewHeightPt = webViewHeightPx / density;

            // The first Size becomes the portrait entry and the second the landscape entry.
            FlipmagDetailView$PageSizes sizes = new FlipmagDetailView$PageSizes(this,
                    new FlipmagDetailView$Size(this, screenWidthPt, screenHeightPt),
                    new FlipmagDetailView$Size(this, webViewWidthPt, webViewHeightPt));
            magazineBridge.setPageSizes(sizes);

            // Orientation is sent as 0 for portrait and 90 otherwise.
            magazineBridge.setOrientation(isPortrait ? 0 : 90);
            magazineBridge.setIsMagazine(true);
            magazineBridge.setHasCloseAction(true);
            magazineBridge.setShouldSignalTapToClose(true);
            magazineBridge.setNeedsPageReady(true);
            magazineBridge.setBridgeEnabled(true);
            magazineBridge.setShowImageEnabled(true);
            magazineBridge.setHasNativeFlip(true);
            magazineBridge.setUsageEnabled(true);
            magazineBridge.setShouldUseClickEventsInsteadOfTaps(true);
            magazineBridge.setAllowMultipleImageParams(true);
            magazineBridge.setIsNativeAdManagerEnabled(true);
            // The toolbar height is also sent in density-independent units.
            magazineBridge.setSocialBarHeight((float) socialBarHeight / density);
            MeteringHelper.MeteringFooter footer =  MeteringHelper.getMeteringFooter(getContext(), feedItem);
            // Metering data is sent only when a footer exists for this item.
            if (footer != null) {
                magazineBridge.setMagazineData(footer);
            }

            if (preferences.getBoolean("show_hitrects_for_ads", false)) {
                magazineBridge.setShowClickRect(true);
            }

            // For items whose article partner ID is "ft", the linked account's user ID is sent,
            // with an empty ID sent as null; nothing is sent when there is no such account.
            if (feedItem.article != null && feedItem.article.partnerID != null && feedItem.article.partnerID.equals("ft")) {
                Account account = FlipboardManager.sharedInstance.currentUser.getAccount("ft");
                if (account != null) {
                    String flipboardFtEid = account.userService.userid;
                    if (flipboardFtEid != null && flipboardFtEid.length() <= 0) {
                        flipboardFtEid = null;
                    }
                    magazineBridge.setFlipboardFtEid(flipboardFtEid);
                }
            }

            // Only the first layout that finds the view active reports it as visible; every other
            // case reports it as not visible.
            if (isActiveInFlipper() && !viewVisibleSent) {
                viewVisibleSent = true;
                magazineBridge.setViewIsVisible(true);
            } else {
                magazineBridge.setViewIsVisible(false);
            }

            String subscriptionStatus = null;
            if ((feedItem != null) && (feedItem.contentService != null)) {
                subscriptionStatus = FlipboardManager.sharedInstance.currentUser.getSubscriptionState(feedItem.contentService);
            }
            // An empty subscription state is sent as null, the same as a missing content service.
            if (subscriptionStatus != null && subscriptionStatus.length() <= 0) {
                subscriptionStatus = null;
            }
            magazineBridge.setServiceSubscriptionStatus(subscriptionStatus);


            // Picks end-of-article HTML. For a content service that came from the server and is a
            // subscription service, the choice depends on account state; otherwise the item's own
            // HTML is used when the config enables it.
            String endOfArticleHTML = null;
            if (feedItem != null) {
                if (!StringUtil.isEmpty(feedItem.contentService)) {
                    User user = FlipboardManager.sharedInstance.currentUser;
                    String contentServiceId = feedItem.contentService;
                    ConfigService service = FlipboardManager.sharedInstance.getConfigService(contentServiceId);
                    if (service.fromServer && service.isSubscriptionService) {
                        boolean isPhone = FlipboardApplication.instance.isPhone();
                        boolean showPurchaseLink = true;
                        Account account = user.getAccount(service.id);
                        // The purchase link is left out when subscriptions are off globally or
                        // when the account is not allowed to subscribe.
                        if (!FlipboardManager.subscriptionsEnabled || (account != null && !account.userService.allowedToSubscribe)) {
                            showPurchaseLink = false;
                        }
                        // With no account, the non-authenticated HTML for the device type is used,
                        // falling back to the service's generic dynamic string when that is null.
                        if (account == null) {
                            endOfArticleHTML = isPhone ? service.stateNonAuthenticatedSmartphoneHTML(showPurchaseLink) : service.stateNonAuthenticatedTabletHTML(showPurchaseLink);
                            if (endOfArticleHTML == null) {
                                endOfArticleHTML = FlipboardManager.sharedInstance.getDynamicString(service.stateNonAuthenticatedHTML);
                            }
                        } else if (account.isSubscriber()) {
                            // A subscriber who is entitled gets no HTML; one who is not entitled
                            // gets the non-entitled variant.
                            if (!account.isEntitled()) {
                                endOfArticleHTML = isPhone ? service.stateAuthenticatedNonEntitledSmartphoneHTML(showPurchaseLink) : service.stateAuthenticatedNonEntitledTabletHTML(showPurchaseLink);
                            }
                        } else {
                            // An account that is not a subscriber gets the non-subscriber variant.
                            endOfArticleHTML = isPhone ? service.stateAuthenticatedNonSubscriberSmartphoneHTML(showPurchaseLink) : service.stateAuthenticatedNonSubscriberTabletHTML(showPurchaseLink);
                        }
                    }
                } else if (!StringUtil.isEmpty(feedItem.endOfArticleHTML)) {
                    endOfArticleHTML = FlipboardManager.sharedInstance.getConfigSetting().enableItemEndOfArticleHTML ? feedItem.endOfArticleHTML : null;
                }
            }
            // Null or empty HTML is not sent.
            if (endOfArticleHTML != null && endOfArticleHTML.length() > 0) {
                magazineBridge.setEndOfArticleHtml(endOfArticleHTML);
            }

            magazineBridge.setAudioEnabled(true);
            // Audio details are sent only when a current song exists.
            if (audioManager != null && audioManager.hasCurrentSong() && audioManager.getCurrentSong() != null) {
                magazineBridge.setAudioUrl(audioManager.getCurrentSong().url);

                // The state is 3 when playing, 2 when playing in the service, and 1 otherwise.
                int audioState = 1;
                if (audioManager.isPlaying()) {
                    audioState = 3;
                } else if (audioManager.isPlayingInService()) {
                    audioState = 2;
                }
                magazineBridge.setAudioState(audioState);

                int audioTime = 0;
                if (audioManager.isPlaying()) {
                    // Integer division of the position by 1000, e.g. 65400 becomes 65; the time
                    // stays 0 when not playing.
                    audioTime = audioManager.getCurrentPosition() / 1000;
                }
                magazineBridge.setAudioTime(audioTime);
            }

            // Clearing pendingUrl after loading keeps later layouts from reloading the page or
            // resending the setup.
            webView.loadUrl(url);
            pendingUrl = null;
        }
    }


    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops audio updates and pauses the web view when the view leaves the window.
        if (audioManager != null && audioListener != null) {
            audioManager.removeObserver(audioListener);
        }
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * Counts native page views whose overall index is below pageIndex; subtracting the count from
     * an overall index gives the web page index. Example: with views at 2 and 5, index 4 has 1
     * view before it, so it is web page 3.
     */
    private int countPageViewsBefore(int pageIndex) {
        int viewsBefore = 0;
        for (int i = 0; i < pageViews.size(); i++) {
            if (pageViews.keyAt(i) < pageIndex) {
                viewsBefore++;
            }
        }
        return viewsBefore;
    }

    public final void drawPage(Canvas canvas, int pageIndex) {
        // A native page view at this index draws itself; otherwise the matching slice of the web
        // view is drawn.
        View view = pageViews.get(pageIndex);
        if (view != null) {
            view.draw(canvas);
        } else {
            canvas.save();
            int stackIndex = pageIndex - countPageViewsBefore(pageIndex);
            if (FlipboardApplication.instance.tablet) {
                // Tablet pages are horizontal slices, shifted left by one web view width per web
                // page; for example, web page 2 of a 1024 px view is drawn from x = 2048.
                canvas.translate(-webWidth * stackIndex, 0);
            } else {
                // Phone pages are vertical slices: the toolbar is drawn first, the web view
                // drawing is clipped to one page height starting at the toolbar's height, and it
                // is shifted up by webHeight per page.
                toolbar.draw(canvas);
                canvas.clipRect(0, toolbar.getHeight(),
                        canvas.getWidth(), toolbar.getHeight() + webHeight);
                canvas.translate(0, -webHeight * stackIndex);
            }

            webView.draw(canvas);
            canvas.restore();

            // On tablet, draw the social bar unless the page hides it
            if (FlipboardApplication.instance.tablet && (!pageVisibility.containsKey(stackIndex) || !pageVisibility.get(stackIndex)
                    .equals("hidden"))) {
                if (toolbar != null) {
                    // The bar is drawn at the bottom, without its toolbar on the first web page.
                    // Its flag is changed only for this draw and then restored, so the live bar is
                    // unchanged.
                    boolean shouldShowToolbar = stackIndex > 0;
                    canvas.save();
                    canvas.translate(0.0f, (float) canvas.getHeight() - (float) toolbar.getHeight());
                    SocialBarTablet sbt = (SocialBarTablet) toolbar;
                    boolean previousToolbarVisible = sbt.toolbarVisible;
                    sbt.toolbarVisible = shouldShowToolbar;
                    sbt.draw(canvas);
                    sbt.toolbarVisible = previousToolbarVisible;
                    canvas.restore();
                }
                if (closeCorner != null) {
                    closeCorner.draw(canvas);
                }
            }
        }
    }

    /**
     * Get the number of pages: the pages of the web view plus the extra page views.
     */
    public final int getNumberOfPages() {
        // Web pages are the content length over one view length, rounded to the nearest integer:
        // 2600 / 1024 = 2.54 gives 3. Before the size callbacks the content length is 0, so only
        // page views are counted; 0 / 0 is NaN, which Math.round turns into 0.
        float pageLength;
        if (FlipboardApplication.instance.tablet) {
            pageLength = contentWidth / webWidth;
        } else {
            pageLength = contentHeight / webHeight;
        }
        int count = Math.round(pageLength);
        return count + pageViews.size();
    }

    /**
     * Set the index of the next view to display.
     */
    public final void setNextViewIndex(int index) {
        nextViewIndex = index;
    }

    /**
     * Gets the index of the next view to display.
     */
    public final int getNextViewIndex() {
        return nextViewIndex;
    }

    /**
     * Sets the content width of the magazine.
     */
    public final void setContentWidth(int width) {
        contentWidth = (float) width;
    }

    @Override
    public final FeedItem getItem() {
        return feedItem;
    }


    public final int getCurrentViewIndex() {
        return currentViewIndex;
    }

    public final void setCurrentViewIndex(int curr) {
        currentViewIndex = curr;
        // Child 0 is shown for web pages; a native page view is shown as child (views before it +
        // 1). Example: with views at 2 and 5, index 5 has 1 view before it, so child 2 is shown.
        View curView = pageViews.get(curr);
        int pageIndex = countPageViewsBefore(curr);
        int stackIndex = curr - pageIndex;
        if (curView != null) {
            this.setDisplayedChild(pageIndex + 1);
        } else {
            setDisplayedChild(0);
            // The bridge is told the web page index, not the overall index.
            magazineBridge.didFlipToPageAtIndex(stackIndex);
            if (FlipboardApplication.instance.tablet) {
                // Only tablets scroll the web view here, by one width per web page.
                webView.scrollTo((int) (webWidth * stackIndex), 0);
            }

            if (FlipboardApplication.instance.tablet) {
                SocialBarTablet socialBar = (SocialBarTablet) toolbar;
                // Same rule as drawPage: a page marked "hidden" hides the social bar and close
                // corner; otherwise both show, with the toolbar visible only after the first web
                // page.
                if (pageVisibility.containsKey(stackIndex) && pageVisibility.get(stackIndex)
                        .equals("hidden")) {
                    ViewUtil.setVisibility(socialBar, View.GONE);
                    ViewUtil.setVisibility(closeCorner, View.GONE);
                } else {
                    ViewUtil.setVisibility(socialBar, View.VISIBLE);
                    ViewUtil.setVisibility(closeCorner, View.VISIBLE);
                    if (stackIndex == 0) {
                        socialBar.setToolbarVisible(false);
                    } else {
                        socialBar.setToolbarVisible(true);
                    }
                }
            }
        }
    }

    /**
     * Determines if this web view is visible in the flipper.
     */
    public final boolean isActiveInFlipper() {
        // Outside a FlippingContainer the view counts as active; inside one, the container's
        // visible flag decides.
        return (getParent() instanceof FlippingContainer) ? (((FlippingContainer) getParent()).visible) : true;
    }
}
