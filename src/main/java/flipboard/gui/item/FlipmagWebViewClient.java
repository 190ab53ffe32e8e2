/*
 * Web view client for a flipmag article page. It turns scheme-less flipboard and flipmag messages
 * raised by the page into native actions: audio playback, video, image popups, page count and
 * social bar updates. It also routes ordinary link taps to detail or flipmag screens, logs
 * add-to-cart events and page load timing, and serves font requests from bundled assets. Its state
 * lives on the wrapped FlipmagDetailView, whose audio listener and page visibility fields it
 * writes. The superclass handler gets the first chance at each URL, and this class acts only when
 * that handler returns false.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import flipboard.activities.DetailActivityStayOnRotation;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.ImagePopupActivity;
import flipboard.activities.VideoActivity;
import flipboard.analytics.FlipmagLoadStats;
import flipboard.usage.UsageLogger;
import flipboard.app.R;
import flipboard.gui.ImageToast;
import flipboard.service.FlipboardManager;
import flipboard.service.audio.FLAudioManager;
import flipboard.service.audio.MediaPlayerService;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.util.FLWebViewClient;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class FlipmagWebViewClient extends FLWebViewClient {

    /**
     * The view whose fields this client reads and writes; its context is also used to start
     * activities.
     */
    final FlipmagDetailView flipmagView;

    public FlipmagWebViewClient(FlipmagDetailView flipmagView, Context context) {
        super(context, flipmagView.feedItem);
        this.flipmagView = flipmagView;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // These are the same steps the pagination-did-finish message runs, so either signal leads
        // to a content size request.
        FlipmagDetailView.requestContentSize(flipmagView);

        // Magazine link styles
        if (flipmagView.flipmagToFlipmagLinks) {
            flipmagView.magazineBridge.getHtml(new FlipmagDetailView$6(flipmagView));
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        // Make sure the page stops loading even if pagination never finished.
        FlipmagDetailView.hideLoadingIndicator(flipmagView);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, String url) {
        //cart filled
        if (url != null && url.contains("flipCart=1")) {
            // Any URL containing flipCart=1 bumps the shared landscapeSizeFlag counter and logs
            // add_to_cart with the item's partner id, source URL and id, whether or not navigation
            // then proceeds.
            FlipboardManager.sharedInstance.landscapeSizeFlag++;
            UsageEvent.create(UsageEvent$EventAction.add_to_cart, UsageEvent$EventCategory.general)
                    .set(UsageEvent$CommonEventData.item_partner_id, flipmagView.feedItem.getPartnerID())
                    .set(UsageEvent$CommonEventData.url, flipmagView.feedItem.sourceURL)
                    .set(UsageEvent$CommonEventData.item_id, flipmagView.feedItem.id)
                    .submit();
        }

        // Navigation is handled natively only when the superclass did not consume the URL and
        // touch is not enabled on the view. In every case true is returned, so the web view never
        // loads the URL itself.
        if (!super.shouldOverrideUrlLoading(view, url) && !flipmagView.touchEnabled) {

            // A URL found in sourceMagazineUrls opens that flipmag article, but only when the
            // background executor flag and magazine links are both on. Otherwise the URL opens in
            // a detail activity within the item's section.
            if (FlipboardManager.sharedInstance.useBackgroundExecutor && flipmagView.flipmagToFlipmagLinks && flipmagView.sourceMagazineUrls.containsKey(url)) {
                FlipboardUtil.openFlipmagArticle(flipmagView.getContext(), flipmagView.sourceMagazineUrls.get(url));
            } else {
                FlipboardUtil.openDetailActivity(flipmagView.getContext(), url, flipmagView.feedItem.sectionID);
            }
        }

        return true;
    }

    @Override
    public final boolean handleFlipboardUrl(String url, WebView view) throws UnsupportedEncodingException {
        if (!super.handleFlipboardUrl(url, view)) {
            // Only audio messages are handled here. The url arrives without a scheme, so
            // flipboard: is prepended before parsing it as a Uri.
            if (url.startsWith("//audio")) {
                // flipboard://audio?title={title}&artist={artist}&audioURL={audioURL}
                // flipboard://audio?action=pause

                Uri audioUri = Uri.parse("flipboard:" + url);
                String audioUrlParameter = audioUri.getQueryParameter("audioURL");
                String audioURLString;
                // When parsing gives no audioURL but the text contains one, the raw value up to
                // the next & is taken without decoding; for example,
                // //audio?audioURL=a.mp3&title=x gives a.mp3.
                if (audioUrlParameter == null && url.contains("audioURL=")) {
                    // Fall back to reading the raw value from the url
                    int start = url.indexOf("audioURL=") + "audioURL=".length();
                    if (start >= 0) {
                        int end = url.indexOf("&", start);
                        if (end >= 0) {
                            audioURLString = url.substring(start, end);
                        } else {
                            audioURLString = url.substring(start);
                        }
                    } else {
                        audioURLString = null;
                    }
                } else if (audioUrlParameter != null) {
                    try {
                        // A parsed parameter is decoded as UTF-8 once more; a malformed escape is
                        // logged and leaves the URL null.
                        audioURLString = URLDecoder.decode(audioUrlParameter, "UTF-8");
                    } catch (IllegalArgumentException e) {
                        Log.main.error("%-E", e);
                        audioURLString = null;
                    }
                } else {
                    audioURLString = null;
                }

                String action = audioUri.getQueryParameter("action");
                // The raw scan for action= is skipped for URLs beginning //audio?title=, which are
                // play requests; there only the parsed parameter can supply an action.
                if (action == null && !url.startsWith("//audio?title=")) {
                    int actionIndex = url.indexOf("action=");
                    if (actionIndex >= 0) {
                        int start = actionIndex + "action=".length();
                        int end = url.indexOf("&", start);
                        if (end >= 0) {
                            action = url.substring(start, end);
                        } else {
                            action = url.substring(start);
                        }
                    }
                }

                // With neither a URL nor an action there is nothing to act on, so an error toast
                // is shown, which casts the context to FlipboardActivity. Processing still
                // continues afterwards.
                if (audioURLString == null && action == null) {
                    ImageToast.showErrorToast((FlipboardActivity) flipmagView.getContext(),
                            flipmagView.getResources().getString(R.string.audio_error_message_audio_may_no_longer_be_available));
                }

                if (flipmagView.audioManager == null) {
                    if (audioURLString != null) {
                        Intent i = new Intent();
                        i.setAction(android.content.Intent.ACTION_VIEW);
                        i.setDataAndType(Uri.parse(audioURLString), "audio/*");
                        flipmagView.getContext().startActivity(i);
                    }

                    flipmagView.magazineBridge.audioPlaybackDidFinish();
                } else {
                    // The listener is created and registered once per view and keeps the URL of
                    // this first request; later requests reuse it.
                    if (flipmagView.audioListener == null) {
                        flipmagView.audioListener = new FlipmagAudioListener(this, audioURLString);
                        flipmagView.audioManager.addObserver(flipmagView.audioListener);
                    }

                    // No action means play. Items with inline items and a section id play through
                    // their section, looked up in the current user's sections; any other item
                    // plays the bare URL with the title and artist from the query.
                    if (action == null) {
                        if (flipmagView.feedItem != null && flipmagView.feedItem.inlineItems != null && flipmagView.feedItem.inlineItems.size() > 0 && flipmagView.feedItem.sectionID != null) {
                            flipmagView.audioManager.play(flipmagView.feedItem,
                                    flipmagView.flipboardManager.currentUser.getSectionByRemoteId(flipmagView.feedItem.sectionID),
                                    "playFromFlipmag");
                        } else {
                            flipmagView.audioManager.playUrl(
                                    audioURLString,
                                    audioUri.getQueryParameter("title"),
                                    audioUri.getQueryParameter("artist"),
                                    "playFromFlipmag");
                        }
                    } else if (action.equals("pause")) {
                        // The pause action calls playSongById with the pause tag.
                        flipmagView.audioManager.playSongById("pauseFromFlipmag");
                    } else if (action.equals("")) {
                        FLAudioManager manager = flipmagView.audioManager;
                        if (manager.isServiceBound()) {
                            MediaPlayerService service = manager.mediaPlayerService;
                            if (service.currentTrack != null && service.currentTrack.url.equals(audioURLString)) {
                                service.resumePlayback("playFromFlipmag");
                            } else {
                                service.playTrack(audioURLString, null, null);
                            }
                        }
                    }
                }
            }
        }

        // True is returned in all cases, marking the URL as consumed even when it was not an audio
        // message.
        return true;
    }

    @Override
    public final boolean handleFlipmagUrl(String url, Uri uri, final WebView view) throws UnsupportedEncodingException {
        // Content height is the web view's height scaled by the view's density and rounded up; for
        // example, 1001 at density 1.5 gives 1501.5, stored as 1502.
        if (!super.handleFlipmagUrl(url, uri, view)) {
            // Save the contentHeight on every message.
            flipmagView.setContentHeight((int) Math.ceil(flipmagView.webView.getContentHeight() * flipmagView.density));

            // After pagination the loading indicator goes and the content size is asked for
            // again. For magazine links, the page HTML is then fetched for its links.
            if (url.equals("pagination-did-finish")) {
                FlipmagDetailView.hideLoadingIndicator(flipmagView);
                FlipmagDetailView.requestContentSize(flipmagView);

                // Magazine link styles
                if (flipmagView.flipmagToFlipmagLinks) {
                    flipmagView.magazineBridge.getHtml(new FlipmagDetailView$6(flipmagView));
                }
            } else if (url.equals("pageready")) {
                System.out.println("Page ready");


                boolean sameItem;
                // A load time is logged only for the item whose id FlipmagLoadStats holds, and
                // only once, because startTime is reset to 0. For example, a startTime of 1000 and
                // a current time of 1850 log 850 ms.
                if (FlipmagLoadStats.itemId == null || flipmagView.feedItem == null) {
                    sameItem = false;
                } else {
                    sameItem = flipmagView.feedItem.id.equals(FlipmagLoadStats.itemId);
                }

                if (sameItem && FlipmagLoadStats.startTime > 0) {
                    long elapsedTime = System.currentTimeMillis() - FlipmagLoadStats.startTime;
                    UsageLogger.logTiming(UsageEvent$EventAction.timing, "flipmag_load_no_aml", elapsedTime);
                    FlipmagLoadStats.startTime = 0;

                }
            } else if (url.startsWith("//log?msg=")) {
                String msg = url.substring(10);
            } else if (url.startsWith("//play-video")) {
                String videoURL = url.substring("//play-video".length());

                String formatPrefix = "video";
                if (videoURL.endsWith(".mp4") || videoURL.contains("html5")) {
                    formatPrefix = "h264";
                }

                Uri uriToStream = Uri.parse("flvideo://" + formatPrefix + videoURL);
                Intent i = new Intent(flipmagView.getContext(), VideoActivity.class);
                i.putExtra("uri", uriToStream);

                flipmagView.getContext().startActivity(i);
            } else if (url.startsWith("//showHTML")) {
                // Only the prefix is removed, so the rest of the text is passed to the detail
                // activity undecoded.
                String showHTML = url.replace("//showHTML?url=", "");
                flipmagView.getContext().startActivity(new Intent(flipmagView.getContext(), DetailActivityStayOnRotation.class).putExtra("flipmag_show_html", showHTML));
            } else if (url.startsWith("//showImage")) {
                try {
                    String showImage = uri.getQueryParameter("url");
                    String showImageRect = uri.getQueryParameter("clientRect");

                    // Without a clientRect, the image opens in the view's own image detail. With
                    // one, the JSON rect is scaled by screen density into a Rect that is passed to
                    // ImagePopupActivity.
                    if (showImageRect == null) {
                        FlipmagDetailView.showImageDetail(flipmagView, showImage);
                    } else {
                        try {
                            JSONObject rect = new JSONObject(showImageRect);
                            float density = flipmagView.getContext().getResources().getDisplayMetrics().density;
                            // For example, left 10, top 20, width 100 and height 50 at density 2
                            // give Rect(20, 40, 220, 140).
                            int x = (int) (rect.getInt("left") * density);
                            int y = (int) (rect.getInt("top") * density);
                            int width = (int) (rect.getInt("width") * density);
                            int height = (int) (density * rect.getInt("height"));

                            Rect wrappedImageRect = new Rect(x, y, width + x, height + y);
                            Intent i = new Intent(flipmagView.getContext(), ImagePopupActivity.class);
                            i.putExtra("extra_image_url", showImage);
                            i.putExtra("extra_source_url", flipmagView.feedItem.getSourceURL());
                            i.putExtra("extra_image_rect", wrappedImageRect);
                            i.putExtra("extra_background_color", flipmagView.getResources().getColor(R.color.background_light));
                            // The start transition is then switched off through the client's
                            // context, which must be an Activity.
                            flipmagView.getContext().startActivity(i);
                            ((Activity) context).overridePendingTransition(0, 0);
                        } catch (JSONException jsonE) {
                            // Rect JSON that cannot be parsed falls back to the plain image
                            // detail.
                            log.error("%-E", jsonE);
                            FlipmagDetailView.showImageDetail(flipmagView, showImage);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    Log.main.error("%-E", e);
                }
            } else if (url.startsWith("//update-pagecount?pageCount=")) {
                try {
                    String pageCountString = url.substring("//update-pagecount?pageCount=".length());
                    // A count that parses as an integer triggers a new content size request; a
                    // malformed count is only logged.
                    Integer pageCount = Integer.parseInt(pageCountString);
                    FlipmagDetailView.requestContentSize(flipmagView);
                } catch (NumberFormatException e) {
                    log.error("%-E", e);
                }
            } else if (url.startsWith("//update-pageindex?pageIndex=")) {
                try {
                    String pageIndexString = url.substring("//update-pageindex?pageIndex=".length());
                    Integer pageIndex = Integer.parseInt(pageIndexString);
                } catch (NumberFormatException e) {
                    log.error("%-E", e);
                }
            } else if (url.startsWith("//update-snapshot?pageIndex=")) {
                try {
                    String pageIndexString = url.substring("//update-snapshot?pageIndex=".length());
                    Integer pageIndex = Integer.parseInt(pageIndexString);
                } catch (NumberFormatException e) {
                    log.error("%-E", e);
                }
            } else if (url.startsWith("//update-stats?stats=")) {
            } else if (url.startsWith("//set-socialbar-styles?barstyles=")) {
                try {
                    // The decoded value is a JSON object keyed by page index: key "2" stores its
                    // value's string form for page 2 in pageVisibility. A bad key or bad JSON
                    // stops the loop and is logged, and entries already stored stay.
                    String barstyles = URLDecoder.decode(url.substring("//set-socialbar-styles?barstyles=".length()), "UTF-8");
                    JSONObject styleObjects = new JSONObject(barstyles);
                    Iterator keyIterator = styleObjects.keys();
                    while (keyIterator.hasNext()) {
                        String key = (String) keyIterator.next();
                        final int pageIndex = Integer.parseInt(key);
                        String value = styleObjects.get(key).toString();

                        flipmagView.pageVisibility.put(pageIndex, value);
                    }
                } catch (Exception e) {
                    Log.main.error("%-E", e);
                }
            } else if (url.startsWith("//request-jsonp?url=")) {
                try {
                    URLDecoder.decode(url.substring("//request-jsonp?url=".length()), "UTF-8");
                } catch (IllegalArgumentException e) {
                    Log.main.error("%-E", e);
                }
            }
        }
        return true;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Serve requested fonts from the bundled assets, trying the other font extension as well
        if (url.contains("/assets/fonts/")) {
            try {
                // The file name is the text after the last slash, so .../assets/fonts/Serif.otf
                // gives Serif.otf. The exact name is tried first, then the same name with .otf and
                // .ttf swapped.
                int finalSlash = url.lastIndexOf("/");
                String fontFileName = url.substring(finalSlash + 1);

                if (hasFontAsset(fontFileName)) {
                    return new WebResourceResponse("text/css", "UTF-8", flipmagView.getContext().getAssets().open("fonts/" + fontFileName));
                }
                String alternateFontFileName;
                if (fontFileName.endsWith(".otf")) {
                    alternateFontFileName = fontFileName.replace(".otf", ".ttf");
                } else {
                    alternateFontFileName = fontFileName.replace(".ttf", ".otf");
                }

                if (hasFontAsset(alternateFontFileName)) {
                    return new WebResourceResponse("text/css", "UTF-8", flipmagView.getContext().getAssets().open("fonts/" + alternateFontFileName));
                }
            } catch (IOException e) {
                Log.main.error("%-E", e);
            }
        }
        // Non-font URLs, and fonts missing from the assets under both extensions, fall through to
        // the superclass.
        return super.shouldInterceptRequest(view, url);
    }


    /**
     * Lists the fonts asset directory on each call, and the name must match a file there exactly.
     */
    private boolean hasFontAsset(String fontFileName) throws IOException {
        String[] assets = flipmagView.getResources().getAssets().list("fonts");
        List<String> fontAssets = Arrays.asList(assets);
        return fontAssets.contains(fontFileName);
    }
}
