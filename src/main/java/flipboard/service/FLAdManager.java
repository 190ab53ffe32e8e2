/*
 * Fetches ads for one placement, holds at most one received ad until it can go after a page
 * boundary, and reports impressions and other ad events. start resets all state and sends a query
 * that only requests an ad. The query callback stores a display ad in pendingAd or a native ad in
 * nativeAd, then dispatches AD_RECEIVED. getAdForPage hands the pending ad out once enough pages
 * were seen and records it in pageAdMap. recordPage queues shown pages, and recordImpression walks
 * that queue to report the ads passed, then counts pages and queries again once the last shown
 * ad's page is reached. State is shared across threads through volatile fields and
 * synchronized(this), and the identity of adCallback marks the single outstanding query.
 */
package flipboard.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import flipboard.app.FlipboardApplication;
import flipboard.gui.section.SectionPosition;
import flipboard.model.Ad;
import flipboard.model.Ad$Asset;
import flipboard.model.FeedItem;
import flipboard.io.Download;
import flipboard.io.DownloadCache;
import flipboard.io.DownloadTask;
import flipboard.io.Download$Status;
import flipboard.toolbox.Dispatcher;
import flipboard.toolbox.ViewUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.NavigableMap;

/**
 * Requests ads from the server for one placement, holds a received ad until it can be placed on a page
 * boundary and reports impressions for it.
 *
 * Page changes are recorded with {@link #recordPage(int)} and reported with {@link #recordImpression(int, Ad, int)};
 * {@link #releaseAd(int, boolean)} gives up the ad currently being held.
 */
public class FLAdManager extends Dispatcher<FLAdManager, FLAdManager$Message, Ad> {
    /**
     * Shared logger; query, impression and metric request failures are written to it.
     */
    public static final Log log = Log.getLog("admanager");

    /** Native ad that was received and has not had an impression yet. */
    public Ad nativeAd;

    private final String placement;
    private final FeedItem feedItem;
    /**
     * Read from the "enable_ads" preference in start and false before it, so every public instance
     * method except setCurrentPage does nothing until start has run.
     */
    private boolean adsEnabled;

    /**
     * Size available for an ad slot in the current orientation.
     */
    public static Point getAdSlotSize() {
        FlipboardManager fm = FlipboardManager.sharedInstance;
        Point dimensions;
        // The orientation comes from the application context's configuration, not from any one
        // activity.
        if (FlipboardApplication.instance.getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // A zero configured width means no slot size has been set, so the screen size minus
            // the margins is used.
            if (fm.landscapeWidth == 0) {
                dimensions = new Point(ViewUtil.getScreenWidth() - fm.landscapeMarginX,
                                 ViewUtil.getScreenHeight() - fm.landscapeMarginY);
            } else {
                dimensions = new Point(fm.landscapeWidth, fm.landscapeHeight);
            }
        } else {
            if (fm.portraitWidth == 0) {
                dimensions = new Point(ViewUtil.getScreenWidth() - fm.landscapeMarginX,
                                 ViewUtil.getScreenHeight() - fm.landscapeMarginY);

            } else {
                dimensions = new Point(fm.portraitWidth, fm.portraitHeight);
            }
        }

        return new Point(dimensions.x, dimensions.y);
    }

    /**
     * Create an {@link FLAdManager} in the specified placement.
     *
     * @param placement the placement.
     * @return a ready to use ad manager, note that {@link #start(int, int)} needs to be called.
     */
    public static FLAdManager create(String placement) {
        return new FLAdManager(placement, null);
    }

    /**
     * Create an {@link FLAdManager} for a {@link FeedItem} in the specified placement.
     *
     * @param placement the placement.
     * @return a ready to use ad manager, note that {@link #start(int, int)} needs to be called.
     */
    public static FLAdManager create(String placement, FeedItem feedItem) {
        return new FLAdManager(placement, feedItem);
    }

    /**
     * Only placement and feedItem are set here; every other field gets its value in start.
     */
    private FLAdManager(String placement, FeedItem feedItem) {
        this.placement = placement;
        this.feedItem = feedItem;
    }

    /**
     * The display ad received and not yet placed; a query result is only stored here while it is
     * null, so at most one ad waits at a time.
     */
    volatile AdInfo pendingAd;

    /**
     * Set when getAdForPage places an ad or a native ad is received; recordImpression compares its
     * page with the current one to decide when to query again.
     */
    public volatile Ad lastShownAd;

    /**
     * Placed ads, keyed by twice their page (one less for an ad without an asset); replaced with
     * an empty map on each start.
     */
    private PageBitmap pageAdMap;

    /**
     * The page the next recordImpression walk starts from; -1 after start.
     */
    private volatile int currentPage;

    /**
     * Highest page counted into pagesSeen, -1 when none has been counted, so the first page always
     * counts.
     */
    private volatile int lastPage;

    /**
     * Pages moved forward since the last query; compared with the ad's min_pages_before_shown
     * before it is placed.
     */
    public volatile int pagesSeen;

    public volatile int distance;

    /**
     * Callback of the one outstanding ad query, or null when none is running. Clearing or
     * replacing it makes the old callback treat its result as stale.
     */
    volatile ResultCallback2<Ad> adCallback;

    /**
     * Pages from recordPage not yet processed, with their times in the parallel pendingTimes list;
     * recordImpression empties both.
     */
    private List<Integer> pendingPages;

    private List<Long> pendingTimes;

    /**
     * Start this {@link FLAdManager}, must be done before using it.
     *
     * @param currentPage the initial page
     * @param pagesSeen the initial pages seen.
     */
    public final void start(int currentPage, int pagesSeen) {
        // Releases an ad held from an earlier run before the fields are reset; on the first start
        // adsEnabled is still false, so this returns at once.
        releaseAd(-1, false);
        pendingAd = null;
        nativeAd = null;
        this.pagesSeen = pagesSeen;
        distance = 0;
        lastPage = -1;
        lastShownAd = null;
        adCallback = null;
        // -1 rather than the argument, so the first recordImpression walks its queued pages from
        // the very start.
        this.currentPage = -1;
        pageAdMap = new PageBitmap();
        pendingPages = new ArrayList<Integer>();
        pendingTimes = new ArrayList<Long>();
        adsEnabled = FlipboardManager.sharedInstance.prefs.getBoolean("enable_ads", true);

        if (adsEnabled) {
            // The first query carries no impression, only the given page and page count.
            reportImpression(true, currentPage, null, pagesSeen, null, null);
        }
    }

    /**
     * Reports the impressions of ads passed on the recorded pages and moves to the given page, requesting a new ad
     * when the last shown one has been passed.
     */
    public final void recordImpression(int currentPage, Ad ad, int distance) {
        if (adsEnabled) {
            // Reports are gathered under the lock and run after it is released, so the network
            // requests are started without holding the monitor.
            List<Runnable> report = null;
            synchronized (this) {
                // The walk begins at the page last recorded and moves from each queued page to the
                // next.
                int lastPage = this.currentPage;
                for (int pending = 0; pending < pendingPages.size(); pending++) {
                    int pendingPage = pendingPages.get(pending);

                    // A page repeated in a row spans no ads, so nothing is reported for it.
                    if (pendingPage != lastPage) {
                        NavigableMap<Integer, AdInfo> adsShowed;

                        // Forward move: keys above 2*lastPage up to 2*pendingPage, including the
                        // end only when pendingPage is not the new current page. Example: lastPage
                        // 3, pendingPage 5, currentPage 7 gives keys 7 to 10. With currentPage 5
                        // it gives 7 to 9, leaving the asset ad on page 5 out.
                        if (pendingPage > lastPage) {
                            adsShowed = pageAdMap.ads.subMap(lastPage * 2, false, pendingPage * 2, pendingPage != currentPage);
                        } else {
                            // Backward move: the same range mirrored, with the queued page as the
                            // lower bound.
                            adsShowed = pageAdMap.ads.subMap(pendingPage * 2, pendingPage != currentPage, lastPage * 2, false);
                        }

                        // A view of the sub-map, iterated when the runnable runs after the lock is
                        // released.
                        final Collection<AdInfo> pendingAds = adsShowed.values();
                        if (pendingAds != null) {
                            if (report == null) {
                                report = new ArrayList<Runnable>();
                            }

                            report.add(new Runnable() {
                                @Override
                                public void run() {
                                    for (AdInfo adInfo : pendingAds) {
                                        if (adInfo != null) {
                                            trackImpression(adInfo.ad.getImpressionValue(), FLAdManager$ImpressionEvent.IMPRESSION,
                                                    adInfo.ad.impression_tracking_urls);

                                            // Each ad reported as passed is also passed to cycleAd
                                            // for this placement.
                                            FlipboardManager.sharedInstance.cycleAd(placement, adInfo.ad);
                                        }
                                    }
                                }
                            });
                        }
                    }

                    // Becomes the start of the next span, even when nothing was reported for this
                    // step.
                    lastPage = pendingPage;
                }

                // Emptied so that each recorded page is processed once.
                pendingPages.clear();
                pendingTimes.clear();
            }

            if (report != null) {
                for (Runnable runnable : report) {
                    runnable.run();
                }
            }

            String impressionValue = null;
            FLAdManager$ImpressionEvent impressionEvent = null;
            List<String> impressionTrackingUrls = null;
            boolean report2 = false;
            int reportedPagesSeen = -1;

            synchronized (this) {
                // The new page is where the next walk starts.
                this.currentPage = currentPage;

                // The page itself showed an ad, so its impression is reported directly.
                if (ad != null) {
                    impressionValue = ad.getImpressionValue();
                    impressionEvent = FLAdManager$ImpressionEvent.IMPRESSION;

                    impressionTrackingUrls = ad.impression_tracking_urls;
                    // A native ad that was shown is no longer held, so a later native result can
                    // be accepted.
                    if (ad == nativeAd) {
                        nativeAd = null;
                    }

                    // With no query running, no ad waiting and an ad already shown, a new query is
                    // sent carrying this impression, and the counters restart at zero.
                    if (pendingAd == null && adCallback == null && lastShownAd != null && nativeAd == null) {
                        report2 = true;
                        this.pagesSeen = 0;
                        this.distance = 0;
                        this.lastPage = currentPage;
                    }

                } else {
                    // Only forward moves count. Example: with lastPage 4, page 3 changes nothing,
                    // while page 5 adds one page and its distance.
                    if (this.lastPage < 0 || currentPage > this.lastPage) {
                        this.pagesSeen++;
                        this.distance += distance;
                        this.lastPage = currentPage;
                    }

                    // The page of the last shown ad has been reached, so the next query is sent.
                    // The counters restart with this page counted as one seen, while the query
                    // reports zero pages.
                    if (pendingAd == null && adCallback == null && lastShownAd != null && currentPage >= lastShownAd.getPage() && nativeAd == null) {
                        reportedPagesSeen = 0;
                        report2 = true;
                        this.pagesSeen = 1;
                        this.distance = distance;
                        this.lastPage = currentPage;
                    }
                }
            }

            if (report2) {
                // In the ad path reportedPagesSeen stays -1 and pagesSeen was just reset to 0, so
                // both paths report zero pages seen.
                reportImpression(false, currentPage, impressionValue, reportedPagesSeen >= 0 ? reportedPagesSeen : this.pagesSeen, impressionEvent, impressionTrackingUrls);
            } else if (impressionValue != null) {
                // No new query is due, so the shown ad's impression is sent on its own.
                FLAdManager.trackImpression(impressionValue, impressionEvent, ad.impression_tracking_urls);
            }
        }
    }

    /**
     * Moves to the given page without reporting the pages in between, for a return from a view
     * that showed the items of those pages itself.
     */
    public final synchronized void setCurrentPage(int page) {
        // Queued pages stay queued; the next recordImpression walks them from this page.
        currentPage = page;
    }

    /**
     * Records that a page was shown; it is reported by the next {@link #recordImpression(int, Ad, int)}.
     */
    public final void recordPage(int page) {
        // Pages recorded before start or with ads disabled are dropped.
        if (adsEnabled) {
            synchronized (this) {
                pendingPages.add(page);
                pendingTimes.add(System.currentTimeMillis());
            }
        }
    }

    /**
     * Sends an ad query and installs a fresh callback for it. Any earlier callback stops matching
     * adCallback, so its result is tracked as UNPLACED instead of being used.
     */
    private void reportImpression(final boolean requestOnly, final int page, final String impressionValue,
            final int pagesSeen, final FLAdManager$ImpressionEvent impressionEvent, final List<String> impressionTrackingUrls) {
        adCallback = new ResultCallback2<Ad>() {
            @Override
            public void notifySuccess(Ad result) {
                boolean report = false;
                Ad$Asset asset = null;

                // Checked once before computing the slot size outside the lock, then again under
                // the lock because it may have changed in between.
                if (this == adCallback) {
                    Point slotSize = FLAdManager.getAdSlotSize();

                    synchronized (FLAdManager.this) {
                        if (this == adCallback) {
                            adCallback = null;

                            // A result that arrives while a display ad is still waiting is not
                            // kept; it falls through to the UNPLACED tracking below.
                            if (result != null && pendingAd == null) {
                                // Time the ad was received.
                                result.setTime(System.currentTimeMillis());

                                // Native ads are not held in pendingAd; they are handled after the
                                // lock is released.
                                if (!result.isNative()) {
                                    // The asset that best fits the current slot size.
                                    Ad$Asset bestAsset = result.getBestAssetToDisplay(slotSize.x, slotSize.y, false);
                                    AdInfo adInfo = new AdInfo(result, bestAsset);
                                    pendingAd = adInfo;
                                    asset = adInfo.asset;
                                }

                                report = true;
                            }
                        }
                    }
                }

                if (report) {
                    // Only one native ad is held at a time; a second one is tracked as UNPLACED.
                    if (result.isNative()) {
                        if (nativeAd == null) {
                            FLAdManager.this.lastShownAd = result;
                            FLAdManager.this.nativeAd = result;
                            FLAdManager.this.dispatch(FLAdManager$Message.AD_RECEIVED, result);
                        } else {
                            trackImpression(result.getImpressionValue(), FLAdManager$ImpressionEvent.UNPLACED, result.impression_tracking_urls);
                        }
                    } else {
                        // A display ad is already stored in pendingAd by now.
                        FLAdManager.this.dispatch(FLAdManager$Message.AD_RECEIVED, result);
                    }
                } else if (result != null) {
                    // Stale or unusable results are still reported, marked UNPLACED.
                    trackImpression(result.getImpressionValue(), FLAdManager$ImpressionEvent.UNPLACED, result.impression_tracking_urls);
                }

                // The chosen asset is downloaded ahead of time. The observer detaches and releases
                // the download once it ends with a timeout, failure, success or not-found status.
                if (asset != null) {
                    DownloadCache.instance.enqueue(asset.url, false, false).
                            addObserver(new DownloadTask() {
                                @Override
                                public final void onMessage(Object sender, Object message, Object data) {
                                    Download download = (Download) sender;
                                    Download$Status status = (Download$Status) message;
                                    switch (status) {
                                        case Timeout:
                                        case Failed:
                                        case Ready:
                                        case NotFound:
                                            download.removeObserver(this);
                                            download.release();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                }
            }

            @Override
            public void notifyFailure(String errorMessage) {
                log.error("QUERY FAIL %s", errorMessage);
                synchronized (FLAdManager.this) {
                    if (this == adCallback) {
                        adCallback = null;
                    }
                }
            }
        };

        // For a feed item, its partner id is sent as the ad server and the user's subscription
        // state for its service is sent as the category.
        String adServer = feedItem != null ? feedItem.partnerID : null;
        String subscriptionCategory = feedItem != null ? FlipboardManager.sharedInstance.currentUser.getSubscriptionState(feedItem.service) : null;

        ConnectivityManager connectivityManager = (ConnectivityManager)FlipboardManager.sharedInstance.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // The connection type comes from the active network, and it is "none" when no network is
        // connected.
        final boolean wifi = networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        final boolean mobile = networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;

        String connectionType;
        if (wifi) {
            connectionType = "wifi";
        } else if (mobile) {
            connectionType = "mobile";
        } else {
            connectionType = "none";
        }

        // The subtype is read only on mobile, where networkInfo is known to be non-null.
        int networkSubtype = "mobile".equals(connectionType) ? networkInfo.getSubtype() : 0;

        new AdQueryRequest(FlipboardManager.sharedInstance, FlipboardManager.sharedInstance.currentUser).
                request(placement, adServer, requestOnly, page, impressionValue,
                        (impressionEvent != null ? impressionEvent.key : null),
                        System.currentTimeMillis(), pagesSeen, subscriptionCategory, adCallback, connectionType, networkSubtype);

        // Tracking URLs are hit only for a real impression, matching trackImpression.
        if (impressionEvent == FLAdManager$ImpressionEvent.IMPRESSION && impressionTrackingUrls != null && !impressionTrackingUrls.isEmpty()) {
            trackUrls(impressionTrackingUrls);
        }
    }

    /**
     * Sends one impression event for an ad value; success is ignored and failures are only logged.
     */
    public static void trackImpression(String impressionValue, FLAdManager$ImpressionEvent impressionEvent, List<String> impressionTrackingUrls) {
        new ImpressionRequest(FlipboardManager.sharedInstance, FlipboardManager.sharedInstance.currentUser).
                request(impressionValue, (impressionEvent != null ? impressionEvent.key : null),
                        System.currentTimeMillis(), new ResultCallback2() {
                    @Override
                    public void notifySuccess(Object result) {
                        // Empty
                    }

                    @Override
                    public void notifyFailure(String errorMessage) {
                        log.error("IMPRESSION FAIL %s", errorMessage);
                    }
                });

        // Tracking URLs are only hit for an actual impression
        if (impressionEvent == FLAdManager$ImpressionEvent.IMPRESSION && impressionTrackingUrls != null && !impressionTrackingUrls.isEmpty()) {
            trackUrls(impressionTrackingUrls);
        }
    }

    public static void trackView(final String metricValue) {
        // An empty metric value is not sent; a view is sent with a view time of 0.
        if (!TextUtils.isEmpty(metricValue)) {
            trackAdEvent(metricValue, System.currentTimeMillis(), 0);
        }
    }

    /**
     * Unlike trackView, this sends the metric even when it is empty.
     */
    public static void trackDuration(final String metricValue, long viewTime) {
        trackAdEvent(metricValue, System.currentTimeMillis(), viewTime);
    }

    private static void trackAdEvent(final String metricValue, final long time, final long viewTime) {
        new MetricRequest(FlipboardManager.sharedInstance, FlipboardManager.sharedInstance.currentUser).
                request(metricValue, viewTime, time, new ResultCallback2() {
                    @Override
                    public void notifySuccess(Object result) {
                        // Empty
                    }

                    @Override
                    public void notifyFailure(String errorMessage) {
                        log.error("IMPRESSION FAIL %s", errorMessage);
                    }
                });
    }

    /**
     * Empty URLs are skipped; each remaining one gets a request whose path is that exact URL.
     */
    private static void trackUrls(List<String> urls) {
        for (String url : urls) {
            if (!TextUtils.isEmpty(url)) {
                RawPathRequest request = new RawPathRequest(FlipboardManager.sharedInstance, FlipboardManager.sharedInstance.currentUser);
                request.useRawUrl = true;
                request.setPath(url);
            }
        }
    }

    public static void trackClick(String clickTrackingUrl, List<String> clickEventUrls) {
        // The click request and the event URLs are independent, so either can be sent without the
        // other.
        if (!TextUtils.isEmpty(clickTrackingUrl)) {
            new ClickRequest(FlipboardManager.sharedInstance, FlipboardManager.sharedInstance.currentUser).
                    request(clickTrackingUrl, System.currentTimeMillis(), new ResultCallback2() {
                        @Override
                        public void notifySuccess(Object result) {
                            // Empty
                        }

                        @Override
                        public void notifyFailure(String errorMessage) {
                            log.warn("ad click request failed with error: %s", errorMessage);
                        }
                    });
        }

        if (clickEventUrls != null && !clickEventUrls.isEmpty()) {
            trackUrls(clickEventUrls);
        }
    }

    /** Handle a link found in an ad. This can be any link that we support, or any url that's openable in a browser. */
    public static void handleAdLink(Context context, Section section, String link) {
        // A null link is ignored.
        if (link != null) {
            // Store links go straight to the system VIEW intent.
            if (link.startsWith("market:")) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(link)));
            } else {
                // Links in the app's own scheme are first tried by the URL handler, with
                // "advertisement" as their source. If the handler does not take them, they open in
                // the detail view for this section.
                if (link.startsWith("flipboard:")) {
                    Bundle extras = new Bundle();
                    extras.putString("source", "advertisement");
                    Uri uri = Uri.parse(link);

                    if (!FlipboardUrlHandler.handleUrl(context, uri, extras, null)) {
                        FlipboardUtil.openDetailActivity(context, link, section.tocSection.remoteid);
                    }
                } else {
                    FlipboardUtil.openDetailActivity(context, link, section.tocSection.remoteid);
                }
            }
        }
    }

    /**
     * Returns true when an ad is waiting and either it has expired or enough pages were seen. An
     * expired ad counts so that getAdForPage can drop it.
     */
    public final boolean shouldShowAd() {
        if (!adsEnabled) { return false; }

        AdInfo ad = pendingAd;
        if (ad == null) { return false; }

        long now = System.currentTimeMillis();
        Ad adobj = ad.ad;
        boolean loaded = adobj.isExpired(now) ||
                pagesSeen >= adobj.min_pages_before_shown;

        return loaded;
    }

    public final AdInfo getAdForPage(int page, SectionPosition position) {
        if (!adsEnabled) { return null; }

        Ad showAd = null;

        AdInfo pendingAd = null;

        if (shouldShowAd()) {
            // An ad is placed only after the last item of a page, or when no position is given.
            boolean lastItem = position == null || position.index == position.size - 1;
            synchronized (this) {
                pendingAd = this.pendingAd;
                if (pendingAd != null && lastItem) {
                    Ad ad = pendingAd.ad;
                    long now = System.currentTimeMillis();
                    // An expired ad is dropped and, after the lock is released, reported as
                    // UNPLACED together with a new query.
                    if (ad.isExpired(now)) {
                        this.pendingAd = null;
                        showAd = ad;
                    } else if (pagesSeen >= ad.min_pages_before_shown) {
                        // The ad goes after whichever is further, this page or the last counted
                        // one. Example: page 6 with lastPage 8 gives page 9.
                        int nextPage = 1 + Math.max(page, lastPage);

                        this.pendingAd = null;
                        ad.setPage(nextPage);
                        lastShownAd = ad;
                        // Ads are keyed by twice their page; an ad without an asset takes the key just before
                        if (pendingAd.asset == null) {
                            // Example: for page 9, an ad without an asset is keyed 17 and an ad
                            // with an asset 18, so both sort within page 9 in the recordImpression
                            // ranges.
                            pageAdMap.ads.put(nextPage * 2 - 1, pendingAd);
                        } else {
                            pageAdMap.ads.put(nextPage * 2, pendingAd);
                        }
                        // Returned under the lock; the caller lays out this ad.
                        return pendingAd;
                    }
                }
            }


            if (showAd != null) {
                reportImpression(false, page, showAd.getImpressionValue(), pagesSeen, FLAdManager$ImpressionEvent.UNPLACED, showAd.impression_tracking_urls);
            }
        }

        return null;
    }

    public static boolean shouldShowHitRects() {
        return FlipboardManager.sharedInstance.prefs.getBoolean("show_hitrects_for_ads", false);
    }

    public static boolean isFrequencyCapDisabled() {
        return FlipboardManager.sharedInstance.prefs.getBoolean("disable_ad_frequency_cap", false);
    }

    public final void releaseAd(int currentPage, boolean reportImpressions) {
        if (!adsEnabled) { return; }

        // Reporting needs a real page, so a negative page is only allowed when nothing is
        // reported.
        assert !reportImpressions || currentPage >= 0;

        AdInfo ad = null;
        boolean report = false;
        synchronized (this) {
            // A waiting ad is released first. Failing that, an outstanding query is detached, so
            // its result will be tracked as UNPLACED when it arrives.
            if (pendingAd != null) {
                ad = pendingAd;
                pendingAd = null;
            } else if (adCallback != null) {
                adCallback = null;
                report = true;
            }
        }

        if (ad != null) {
            if (reportImpressions) {
                // With reporting on, the released ad goes out as UNPLACED along with a fresh query
                // for the given page.
                reportImpression(false, currentPage, ad.ad.getImpressionValue(), pagesSeen, FLAdManager$ImpressionEvent.UNPLACED, ad.ad.impression_tracking_urls);
            } else {
                FLAdManager.trackImpression(ad.ad.getImpressionValue(), FLAdManager$ImpressionEvent.UNPLACED, ad.ad.impression_tracking_urls);
            }
        } else if (reportImpressions && report) {
            // Only a query was dropped, so a new query is sent with an UNPLACED event and no
            // impression value.
            reportImpression(false, currentPage, null, pagesSeen, FLAdManager$ImpressionEvent.UNPLACED, null);
        }
    }
}
