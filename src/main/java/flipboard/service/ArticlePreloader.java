/*
 * Decides which URLs of a feed item to fetch ahead of time, queues them in the shared download
 * cache, and keeps per-kind counters that logPreloadStats turns into usage events.
 * sectionItemCallback is the entry point for streamed section items: it hands each item, or each
 * sub item of an app cover, to prefetchItem. prefetchItem asks getOfflineUrls for the URLs and
 * passes every unfinished download the magazine, RSS or article counter pair. isValidItem
 * separately screens server items and logs rejections, and toFlipmagUrl rewrites magazine URLs for
 * form factor and an optional proxy.
 */
package flipboard.service;

import android.text.TextUtils;

import com.squareup.okhttp.HttpUrl;

import flipboard.app.FlipboardApplication;
import flipboard.io.Download;
import flipboard.io.DownloadCache;
import flipboard.io.ReadyCountListener;
import flipboard.json.JsonMapper;
import flipboard.model.FeedItem;
import flipboard.toolbox.Format;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.usage.UsageLogger;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import rx.functions.Action1;

public final class ArticlePreloader {
    /**
     * Counters come in pairs: the AtomicInteger counts events and the AtomicLong sums their items,
     * per kind and per phase (preloaded or used). They are static and atomic so any thread may add
     * to them, and logPreloadStat reads and zeroes each pair.
     */
    public static final AtomicInteger magazinePreloadCount = new AtomicInteger();
    public static final AtomicLong magazinePreloadItems = new AtomicLong();
    public static final AtomicInteger magazineUsedCount = new AtomicInteger();
    public static final AtomicLong magazineUsedItems = new AtomicLong();
    public static final AtomicInteger rssPreloadCount = new AtomicInteger();
    public static final AtomicLong rssPreloadItems = new AtomicLong();
    public static final AtomicInteger rssUsedCount = new AtomicInteger();
    public static final AtomicLong rssUsedItems = new AtomicLong();
    public static final AtomicInteger articlePreloadCount = new AtomicInteger();
    public static final AtomicLong articlePreloadItems = new AtomicLong();
    public static final AtomicInteger articleUsedCount = new AtomicInteger();
    public static final AtomicLong articleUsedItems = new AtomicLong();
    public static final AtomicInteger shareImageCount = new AtomicInteger();
    public static final AtomicLong shareImageItems = new AtomicLong();

    /**
     * An app cover whose items list is null falls through to the else branch and is prefetched
     * itself; otherwise only its sub items are prefetched, never the cover.
     */
    public static final Action1<FeedItem> sectionItemCallback = new Action1<FeedItem>() {
        @Override
        public void call(FeedItem feedItem) {
            if (feedItem.isAppCover() && feedItem.items != null) {
                for (FeedItem subItem : feedItem.items) {
                    prefetchItem(subItem);
                }
            } else {
                prefetchItem(feedItem);
            }
        }
    };

    /**
     * Checks run in order and the first kind that matches decides, so an item that is both a
     * status and an image is judged only as a status. An item matching none of them is valid
     * unless it carries a null sub item.
     */
    public static boolean isValidItem(FeedItem item) {
        boolean success;

        if (item == null) {
            success = false;
        } else {
            success = true;

            // An empty status is still accepted when its original item is valid, which recurses
            // into that item.
            if (item.isStatus() && item.getPlainText() == null &&
                    (item.urls == null || item.urls.isEmpty()) &&
                    (item.original == null || !isValidItem(item.original))) {
                Log.mainLog.log("Got empty status update");
                UsageLogger.logEvent(
                        UsageEvent$EventAction.unwanted, "empty_status");
                success = false;
            } else if ((item.isImage() || item.isVideo()) && item.getImage() == null) {
                Log.mainLog.log("Got empty image");
                UsageLogger.logEvent(
                        UsageEvent$EventAction.unwanted, "empty_image");
                success = false;
            } else if (item.isSection() && item.getDetailSectionLink() == null) {
                Log.mainLog.log("Got invalid section link");
                UsageLogger.logEvent(
                        UsageEvent$EventAction.unwanted, "empty_section_link");
                success = false;
            } else if (item.isNativeAd() && !isValidItem(item.refersTo)) {
                Log.mainLog.log("Got invalid native ad");
                success = false;
            } else if (item.isSectionCover() && !(item.isSectionCover() & item.section != null && item.section.remoteid != null)) {
                UsageLogger.logEvent(UsageEvent$EventAction.unwanted, "invalid_section_cover_item");
                Log.mainLog.log("Got invalid section cover item");
                success = false;
            } else if (item.isActivityItem() && !isValidItem(item.refersTo)) {
                UsageLogger.logEvent(UsageEvent$EventAction.unwanted, "invalid_activity_item");
                Log.mainLog.log("Got invalid section cover item");
                success = false;
            } else if (item.isGroup()) {
                success = item.items != null && !item.items.isEmpty();
                if (success) {
                    for (FeedItem subItem : item.items) {
                        if (subItem != null && subItem.isGroup()) {
                            Log.mainLog.log("Got group item within group item");
                            success = false;
                            break;
                        } else {
                            success &= isValidItem(subItem);
                        }
                    }
                }
                if (!success) {
                    UsageLogger.logEvent(UsageEvent$EventAction.unwanted, "invalid_franchise_item");
                    Log.mainLog.log("Got invalid franchise item");
                }
            } else if (item.items != null && item.items.contains(null)) {
                UsageLogger.logEvent(UsageEvent$EventAction.unwanted, "null_child_item");
                Log.mainLog.log("Got item with sub items containing null");
                success = false;
            }

            // The exception is built only to be logged next to the dumped item, never thrown, and
            // only when useBackgroundExecutor is set; the caller just gets false.
            if (!success && FlipboardManager.sharedInstance.useBackgroundExecutor) {
                IllegalStateException e = new IllegalStateException(Format.format("Invalid %s item from server", item.type));
                JsonMapper.dump(item);
                FlipboardUtil.logDebugException(e);
            }
        }
        return success;
    }

    /**
     * If the given item is an activity item, get the referred item; otherwise, just return the item itself.
     */
    public static FeedItem unwrapActivityItem(FeedItem item) {
        // A null item returns null, as does an activity item with no refersTo.
        return item != null && item.isActivityItem() ? item.refersTo : item;
    }

    /**
     * The phone form factor is appended only once, since the contains check stops repeats, and
     * never on tablets.
     */
    public static String toFlipmagUrl(String url) {
        if (!FlipboardApplication.instance.tablet && !url.contains("&formFactor=phone")) {
            url += "&formFactor=phone";
        }

        if (FlipboardManager.sharedInstance.prefs.getBoolean("use_flipmag_proxy", false)) {
            String flipmagServer = FlipboardManager.sharedInstance.prefs.getString("flipmag_proxy_server", "http://cdn.example/flipmag-beta/flipmag");
            if (flipmagServer.contains("cdn.example")) {
                url = url.replace("http://cdn.example/flipmag", "http://cdn.example/flipmag-beta/flipmag");
            } else {
                int index = url.indexOf("/flipmag?url=");
                if (index >= 0) {
                    url = url.substring(index + "/flipmag?url=".length());
                }
                url = flipmagServer + "/?url=tools/articleproxy/proxy.php%3Furl%3D" + url;
            }
        }
        return url;
    }

    /**
     * Preloads the given item's article data, if appropriate.
     */
    public static void prefetchItem(FeedItem feedItem) {
        // The counter pair follows the item kind, and a flipmag item counts as magazine even if it
        // is also RSS because that test comes first. Only downloads not yet ready on enqueue get a
        // ReadyCountListener holding the pair.
        for (String offlineUrl : getOfflineUrls(feedItem, false)) {
            AtomicInteger count;
            AtomicLong items;
            if (feedItem.isFlipmagItem()) {
                count = magazinePreloadCount;
                items = magazinePreloadItems;
            } else if (feedItem.isRssItem()) {
                count = rssPreloadCount;
                items = rssPreloadItems;
            } else {
                count = articlePreloadCount;
                items = articlePreloadItems;
            }
            DownloadCache downloadCache = DownloadCache.instance;
            Download download = downloadCache.enqueue(offlineUrl, false, false);
            if (!download.isReady()) {
                download.addObserver(new ReadyCountListener(downloadCache, count, items));
            }
        }
    }

    /**
     * Precedence: a server-supplied urlsToPrepareForMinimalOffline is returned as is (the item's
     * own list); else an article yields up to four URLs; else, only with allowSourceURLs, a
     * non-RSS post yields its sourceURL; else an immutable empty list. prefetchItem passes false,
     * so it never preloads source URLs.
     */
    public static List<String> getOfflineUrls(FeedItem feedItem, boolean allowSourceURLs) {
        List<String> offlineUrls;
        if (feedItem.urlsToPrepareForMinimalOffline != null) {
            offlineUrls = feedItem.urlsToPrepareForMinimalOffline;
        } else if (feedItem.article != null) {
            offlineUrls = new ArrayList<>(4);

            // The latest_flipmag_url preference is added only alongside a magazine URL.
            if (!TextUtils.isEmpty(feedItem.sourceMagazineURL)) {
                offlineUrls.add(toFlipmagUrl(feedItem.sourceMagazineURL));

                String flipmagUrl = FlipboardManager.sharedInstance.prefs.getString("latest_flipmag_url", null);
                if (flipmagUrl != null) {
                    offlineUrls.add(flipmagUrl);
                }
            }

            if (!TextUtils.isEmpty(feedItem.article.url)) {
                offlineUrls.add(feedItem.article.url);

                if (!TextUtils.isEmpty(feedItem.article.templatePath) && !TextUtils.isEmpty(feedItem.sourceMagazineURL)) {
                    HttpUrl url = HttpUrl.parse(feedItem.sourceMagazineURL);
                    HttpUrl.Builder builder = new HttpUrl.Builder()
                            .scheme(url.scheme())
                            .host(url.host());
                    for (String pathSegment : url.encodedPathSegments()) {
                        builder.addEncodedPathSegment(pathSegment);
                    }
                    HttpUrl finalUrl = builder.build();
                    offlineUrls.add(finalUrl.toString() + "/" + feedItem.article.templatePath);
                }
            }
        } else if (allowSourceURLs && feedItem.isPost() && !feedItem.isRssItem()) {
            offlineUrls = Collections.singletonList(feedItem.sourceURL);
        } else {
            offlineUrls = Collections.emptyList();
        }
        return offlineUrls;
    }

    /**
     * Each call clears the counters it reports, so a second call straight after logs nothing
     * unless new counts arrived. A null display style marks the plain-article and share-image
     * stats.
     */
    public static void logPreloadStats() {
        logPreloadStat(UsageEvent$EventAction.preload_article_data, magazinePreloadCount, magazinePreloadItems, "magazine");
        logPreloadStat(UsageEvent$EventAction.use_preloaded_data, magazineUsedCount, magazineUsedItems, "magazine");
        logPreloadStat(UsageEvent$EventAction.preload_article_data, rssPreloadCount, rssPreloadItems, "rss");
        logPreloadStat(UsageEvent$EventAction.use_preloaded_data, rssUsedCount, rssUsedItems, "rss");
        logPreloadStat(UsageEvent$EventAction.preload_article_data, articlePreloadCount, articlePreloadItems, null);
        logPreloadStat(UsageEvent$EventAction.use_preloaded_data, articleUsedCount, articleUsedItems, null);
        logPreloadStat(UsageEvent$EventAction.share_image_data, shareImageCount, shareImageItems, null);
    }

    private static void logPreloadStat(UsageEvent$EventAction action, AtomicInteger count, AtomicLong items, String displayStyle) {
        // getAndSet(0) reads and clears the count in one step. The items total is read and cleared
        // only when the count was positive; with a zero count it keeps accumulating.
        int countValue = count.getAndSet(0);
        if (countValue > 0) {
            UsageEvent e = UsageEvent.create(action, UsageEvent$EventCategory.general);
            e.set(UsageEvent$CommonEventData.display_style, displayStyle);
            e.set(UsageEvent$CommonEventData.number_items, items.getAndSet(0));
            e.set(UsageEvent$CommonEventData.view_count, countValue);
            e.submit();
        }
    }
}
