/*
 * Routes a WebView's navigation and resource loading for article pages. shouldOverrideUrlLoading
 * decides for each URL whether the WebView loads it or the app handles it: non-web schemes are
 * opened externally or dropped, flipboard: links mostly go to FlipboardUrlHandler, mailto: opens a
 * mail app, video pages open VideoActivity, and other links may open in another app.
 * shouldInterceptRequest answers flipmag scripts, the feed item's offline URLs and image files
 * from DownloadCache when a download is ready, and adds to ArticlePreloader's usage counters. Load
 * errors blank the page and show a toast.
 */
package flipboard.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.squareup.okhttp.HttpUrl;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.VideoActivity;
import flipboard.app.R;
import flipboard.gui.FLWebView;
import flipboard.gui.ImageToast;
import flipboard.io.Download;
import flipboard.io.DownloadCache;
import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;
import flipboard.service.ArticlePreloader;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardUrlHandler;
import flipboard.toolbox.ViewUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FLWebViewClient extends WebViewClient {

    public static final Log log = Log.getLog("FLWebViewClient");

    public Context context;
    /**
     * Controls the error toasts and page blanking; it is set true in the constructor and nothing
     * in this class changes it.
     */
    private boolean showErrors;
    /**
     * May be null; shouldInterceptRequest checks it before reading its offline URL list or its
     * item type.
     */
    private final FeedItem feedItem;

    /**
     * Used with matches() against the last path segment only, so a segment such as flipmag-app.js
     * qualifies whatever host or directory serves it.
     */
    private static final Pattern flipmagJsPattern = Pattern.compile("flipmag-.*.js");

    /**
     * Searched anywhere in the URL with find(), covering YouTube watch links that carry v= and
     * Vimeo links that contain digits.
     */
    Pattern videoUrlPattern = Pattern.compile("(.*youtube.com/watch\\?v=.*)|(.*vimeo.com/.*\\d+)");

    public FLWebViewClient(Context context, FeedItem feedItem) {
        this.context = context;
        showErrors = true;
        this.feedItem = feedItem;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true stops the WebView from loading the URL itself, and file URLs are always
        // refused here.
        if (url.startsWith("file://")) {
            return true;
        }

        final Uri uri = Uri.parse(url);
        // Schemes outside FLWebView.webSchemes never load in the WebView: they go to
        // ViewUtil.openExternalUri when listed in externalSchemes and are dropped otherwise. The
        // flipmag:, flipboard: and mailto: branches below are reached only when webSchemes
        // contains those schemes.
        if (!FLWebView.webSchemes.contains(uri.getScheme())) {
            if (FLWebView.externalSchemes.contains(uri.getScheme())) {
                ViewUtil.openExternalUri(context, uri);
            }
            return true;
        } else if (url.startsWith("flipmag:")) {
            // Each bridge link first tells the page's FLBridge it is ready, then passes the URL
            // without its prefix; the handler's boolean result is ignored and the link is always
            // consumed.
            view.loadUrl("javascript:FLBridge.setReady(true);");
            try {
                handleFlipmagUrl(url.substring("flipmag:".length()), uri, view);
            } catch (UnsupportedEncodingException e) {
                Log.mainLog.error("%-E", e);
            }
            return true;
        } else if (url.startsWith("flipboard:")) {
            view.loadUrl("javascript:FLBridge.setReady(true);");
            try {
                handleFlipboardUrl(url.substring("flipboard:".length()), view);
            } catch (UnsupportedEncodingException e) {
                Log.mainLog.error("%-E", e);
            }
            return true;
        } else if (url.startsWith("mailto:")) {
            final Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setType("text/html");
            intent.setData(Uri.parse(url));
            if (ViewUtil.canResolveIntent(context, intent)) {
                context.startActivity(intent);
            } else if (showErrors) {
                // The cast requires context to be a FlipboardActivity.
                ImageToast.showErrorToast((FlipboardActivity) context,
                        context.getString(R.string.activity_to_resolve_email_intent_not_found));
            }
            return true;
        } else {
            if (videoUrlPattern.matcher(url).find()) {
                // The original URL is appended unencoded after the flvideo prefix and handed to
                // VideoActivity under the extra uri.
                Uri u = Uri.parse("flvideo://video?url=" + url);
                Intent videoIntent = new Intent(context, VideoActivity.class);
                videoIntent.putExtra("uri", u);
                context.startActivity(videoIntent);
                return true;
            } else {
                // createViewIntent may return null, in which case the method ends with false and
                // the WebView loads the link itself. A failed startActivity is rethrown when
                // useBackgroundExecutor is set and otherwise only printed, also ending in false.
                Intent intent = ViewUtil.createViewIntent(context, url, FlipboardManager.sharedInstance.appContext.getResources().getString(R.string.view_with_app));
                if (intent != null) {
                    try {
                        context.startActivity(intent);
                        return true;
                    } catch (Exception e1) {
                        if (FlipboardManager.sharedInstance.useBackgroundExecutor) {
                            throw new RuntimeException(e1);
                        } else {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        // Every loaded resource, like every page start below, is passed by URL to
        // NetworkManager.addRequestBytes.
        NetworkManager.instance.addRequestBytes(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        NetworkManager.instance.addRequestBytes(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The toast text depends on NetworkManager.isOnline, and context must be a
        // FlipboardActivity for the toast.
        if (showErrors) {
            // Clear the webview
            view.loadUrl("about:blank");
            if (!NetworkManager.instance.isOnline()) {
                ImageToast.showErrorToast((FlipboardActivity) context, context.getResources().getString(R.string.network_not_available));
            } else {
                ImageToast.showErrorToast((FlipboardActivity) context, context.getResources().getString(R.string.please_try_again_later));
            }
        }
    }

    /**
     * Hook for flipmag: links; here it does nothing and returns false, and
     * shouldOverrideUrlLoading ignores the result, so subclasses override it to act on such links.
     */
    public boolean handleFlipmagUrl(String encodedString, Uri uri,  WebView view)
            throws UnsupportedEncodingException {
        return false;
    }

    public boolean handleFlipboardUrl(String encodedString,  WebView view)
            throws UnsupportedEncodingException {
        boolean retVal;

        // The sign-out request must equal the whole remainder and restarts the app at first run
        // instead of going through FlipboardUrlHandler.
        if ("request-app-sign-out".equals(encodedString)) {
            FlipboardManager.sharedInstance.restartToFirstRun((FlipboardActivity) context);
            return true;
        }

        // The prefix stripped by the caller is put back so the query can be read; a from=toc query
        // gives source toc, and a link without from is tagged articleDetailView.
        Uri uri = Uri.parse("flipboard:" + encodedString);
        Bundle extras = new Bundle();
        String source = uri.getQueryParameter("from");
        if (!TextUtils.isEmpty(source)) {
            extras.putString("source", source);
        } else {
            extras.putString("source", "articleDetailView");
        }
        retVal = FlipboardUrlHandler.handleUrl(context, uri, extras, null);
        return retVal;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // HttpUrl.parse gives null for anything but http and https URLs, and those go straight to
        // the default handling.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl != null) {
            List<String> pathSegments = httpUrl.pathSegments();
            boolean isFlipmagUrl = false;
            if (pathSegments != null && !pathSegments.isEmpty()) {
                String url_postfix = pathSegments.get(pathSegments.size() - 1);
                Matcher matcher = flipmagJsPattern.matcher(url_postfix);
                isFlipmagUrl = matcher.matches();
                if (isFlipmagUrl) {
                    // With the network usable, the requested script URL is recorded. Otherwise the
                    // recorded URL replaces it, or the request itself is kept when nothing is
                    // stored.
                    if (NetworkManager.instance.canUseNetwork()) {
                        FlipboardManager.sharedInstance.prefs.edit().putString("latest_flipmag_url", url).apply();
                    } else {
                        url = FlipboardManager.sharedInstance.prefs.getString("latest_flipmag_url", url);
                    }
                }
            }
            // url may already be the stored flipmag URL here, so the lookup in the item's offline
            // list uses the substituted value.
            boolean isFileInOfflineSet = isFlipmagUrl ||
                    (feedItem != null && feedItem.urlsToPrepareForMinimalOffline != null && feedItem.urlsToPrepareForMinimalOffline.contains(url));
            boolean isImageFile = false;
            if (isFileInOfflineSet == false) {
                // Only requests outside the offline set are tested for image extensions, on the
                // encoded path and case-sensitively, so photo.JPG is not intercepted.
                String path = httpUrl.encodedPath();
                // check for common image file types
                isImageFile = path.endsWith("jpg") || path.endsWith("jpeg") || path.endsWith("png") || path.endsWith("gif");
            }
            if (isFileInOfflineSet || isImageFile) {
                // The download is released right after enqueueing and used only when isReady
                // reports it, otherwise the WebView fetches the URL normally. The MIME type, the
                // encoding argument and the stream are all read from download.failure.
                Download download = DownloadCache.instance.enqueue(url, false, false);
                download.release();
                if (download.isReady()) {
                    String mimetype = download.failure.getContentType();
                    AtomicInteger countCounter;
                    AtomicLong countBytes;
                    // Image MIME types count toward the share-image counters whatever the feed
                    // item is. Other types are charged to the magazine, RSS or article counters by
                    // the item's type, and a null item counts as article. Each served response
                    // adds one to the count and its length to the byte total.
                    if ((mimetype != null && mimetype.startsWith("image"))) {
                        countCounter = ArticlePreloader.shareImageCount;
                        countBytes = ArticlePreloader.shareImageItems;
                    } else {
                        if (feedItem != null && feedItem.isFlipmagItem()) {
                            countCounter = ArticlePreloader.magazineUsedCount;
                            countBytes = ArticlePreloader.magazineUsedItems;
                        } else if (feedItem != null && feedItem.isRssItem()) {
                            countCounter = ArticlePreloader.rssUsedCount;
                            countBytes = ArticlePreloader.rssUsedItems;
                        } else {
                            countCounter = ArticlePreloader.articleUsedCount;
                            countBytes = ArticlePreloader.articleUsedItems;
                        }
                    }
                    countCounter.incrementAndGet();
                    countBytes.addAndGet(download.failure.getLength());
                    try {
                        return new WebResourceResponse(
                                mimetype,
                                download.failure.getName(),
                                download.failure.openStream());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return super.shouldInterceptRequest(view, url);
    }
}
