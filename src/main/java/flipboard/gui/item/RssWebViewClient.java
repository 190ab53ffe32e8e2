/*
 * Web client for the RSS template page that keeps navigation inside the app and hides the loading
 * indicator once the page finishes or fails. Links the base class leaves unhandled are opened with
 * an external intent or the detail activity, after undoing the /# encoding that TemplateLoadTask
 * applied to the source URL. Special showHTML and showImage URLs open
 * DetailActivityStayOnRotation. Every special URL the base leaves unhandled is answered by calling
 * FLBridge.setReady(true) in the page.
 */
package flipboard.gui.item;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import flipboard.activities.DetailActivityStayOnRotation;
import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.toolbox.UrlUtil;
import flipboard.toolbox.ViewUtil;
import flipboard.util.FLWebViewClient;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;
import flipboard.util.Log$Level;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

final class RssWebViewClient extends FLWebViewClient {
    final RssDetailView owner;
    
    RssWebViewClient(RssDetailView owner, Context context, FeedItem item) {
        super(context, item);
        this.owner = owner;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Only URLs the base client did not handle are routed here; either way true is returned,
        // so the web view never navigates on its own.
        if (!super.shouldOverrideUrlLoading(view, url)) {
            url = url.replaceAll("/%23", "/#");
            // Open the url in an app that handles it, else in a detail activity
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (ViewUtil.canHandleIntent(context, intent)) {
                owner.getContext().startActivity(intent);
            } else {
                FlipboardUtil.openDetailActivity(this.owner.getContext(), url, owner.item.sectionID);
            }
        }
        return true;
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Error and finish both hide the same tablet-or-phone indicator the constructor showed,
        // via a runnable on the UI thread; an indicator that is already hidden is left alone.
        View v = FlipboardApplication.instance.tablet ? owner.loadingIndicatorWithText : owner.loadingSpinner;
        if (v != null && v.getVisibility() == View.VISIBLE) {
            owner.flipboardManager.runOnUiThread(new HideViewRunnable(owner, v));
        }
        // A static logger reached through this class; the message is only built when the logger is
        // enabled.
        Log webLog = RssWebViewClient.log;
        if (webLog.enabled) {
            webLog.log(Log$Level.ERROR, "error received %s - %s - %s", errorCode, description, failingUrl);
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        View v = FlipboardApplication.instance.tablet ? owner.loadingIndicatorWithText : owner.loadingSpinner;
        if (v != null && v.getVisibility() == View.VISIBLE) {
            owner.flipboardManager.runOnUiThread(new HideViewRunnable(owner, v));
        }
    }

    @Override
    public final boolean handleFlipmagUrl(String url, Uri parsedUrl, WebView webView) throws UnsupportedEncodingException {
        if (!super.handleFlipmagUrl(url, parsedUrl, webView)) {
            // For an encoded img tag, the image URL is cut out of the src attribute. The start
            // skips the 9 characters of src%3D%22, and the end is the next %22%20 or, failing
            // that, the next %22. For example, ...%3Cimg%20src%3D%22a.jpg%22%20alt... yields
            // a.jpg, which is then URL-decoded.
            if (url.startsWith("//showHTML")) {
                if (url.contains("%3Cimg")) {
                    int srcStart = url.indexOf("src%3D%22") + 9;
                    int srcEnd = url.indexOf("%22%20", srcStart);
                    if (srcEnd < 0) {
                        srcEnd = url.indexOf("%22", srcStart);
                    }
                    String src = url.substring(srcStart, srcEnd);
                    this.owner.getContext().startActivity(new Intent(this.owner.getContext(), DetailActivityStayOnRotation.class).putExtra("detail_image_url", UrlUtil.urlDecode(src)));
                    ((FlipboardActivity) owner.getContext()).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } else {
                    this.owner.getContext().startActivity(new Intent(this.owner.getContext(), DetailActivityStayOnRotation.class).putExtra("flipmag_show_html", url.replace("//showHTML?url=", "")));
                }
            } else if (url.startsWith("//showImage")) {
                String finalUrl;
                // With a parsed URI, its url query parameter is used; otherwise the prefix is
                // stripped and the rest is decoded as UTF-8.
                if (parsedUrl != null) {
                    finalUrl = parsedUrl.getQueryParameter("url");
                } else {
                    finalUrl = URLDecoder.decode(url.replace("//showImage?url=", ""), "UTF-8");
                }
                this.owner.getContext().startActivity(new Intent(owner.getContext(), DetailActivityStayOnRotation.class).putExtra("detail_image_url", finalUrl));
                ((FlipboardActivity) this.owner.getContext()).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
            // Runs for every URL the base did not handle, including ones that match neither
            // prefix.
            webView.loadUrl("javascript:FLBridge.setReady(true);");
        }
        // Always true, so the caller treats the URL as consumed.
        return true;
    }

    @Override
    public final boolean handleFlipboardUrl(String url, WebView webView) throws UnsupportedEncodingException {
        // Sends the same ready signal to the page as handleFlipmagUrl does when the base leaves
        // the URL unhandled.
        if (!super.handleFlipboardUrl(url, webView)) {
            webView.loadUrl("javascript:FLBridge.setReady(true);");
        }
        return true;
    }

}
