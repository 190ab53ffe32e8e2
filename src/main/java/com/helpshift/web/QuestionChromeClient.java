/*
 * Handles browser-chrome callbacks for the WebView held by a QuestionWebView and shares that
 * object's custom-view fields with it. A full-screen custom view, such as HTML5 video, swaps
 * places with the page: onShowCustomView hides the page and shows the container, and
 * onHideCustomView reverses this and notifies the stored callback. It also passes the page title
 * and load progress to the hosting ActionBarActivity, so webView.context must be one, and it
 * denies geolocation.
 */
package com.helpshift.web;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.helpshift.app.ActionBarActivity;
import com.helpshift.LayoutIds;

/**
 * Provides apis (and callback hooks) to manage the webview, like play video, progress bar etc.
 */
public final class QuestionChromeClient extends WebChromeClient {
    final QuestionWebView webView;

    private View videoLoadingView;
    private Bitmap defaultVideoPoster;

    private QuestionChromeClient(QuestionWebView webViewContainer) {
        this.webView = webViewContainer;
    }

    /**
     * The byte argument is ignored; this package-visible constructor only delegates to the private
     * one.
     */
    QuestionChromeClient(QuestionWebView webViewContainer, byte unused) {
        this(webViewContainer);
    }

    /**
     * Tell the client to show a custom view.
     * This is called by the WebView when it wants to show a custom view, usually
     * used to display an HTML5 video.
     * @param view the custom view to display.
     * @param callback the custom view callback, which we can use to notifying the WebView
     * when the custom view has been closed.
     */
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // The page is hidden before the duplicate check, so it stays hidden in both branches.
        webView.setVisibility(View.GONE);

        // if a view already exists then immediately terminate the new one
        if (webView.customView != null) {
            // Only one custom view is shown at a time: the new one is dismissed at once through
            // its own callback, and the one already shown stays.
            callback.onCustomViewHidden();
            return;
        }

        // add the view to our FrameLayout container
        webView.customViewContainer.addView(view);

        // save instances of all the items related to custom view
        webView.customView = view;
        // The callback is kept so onHideCustomView can tell the WebView that the view is gone.
        webView.customViewCallback = callback;
        webView.customViewContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Tell the client to hide the custom view.
     */
    @Override
    public void onHideCustomView() {
        // Does nothing when no custom view is shown; otherwise the view is removed and cleared
        // before the callback fires and the page comes back.
        if (this.webView.customView != null) {
            this.webView.customView.setVisibility(View.GONE);
            this.webView.customViewContainer.removeView(this.webView.customView);
            this.webView.customView = null;
            this.webView.customViewContainer.setVisibility(View.GONE);
            this.webView.customViewCallback.onCustomViewHidden();
            webView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage)
    {
        // Returning true marks every console message as handled, so none go on to the default
        // handling.
        return true;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        return this.defaultVideoPoster;
    }

    @Override
    public View getVideoLoadingProgressView() {

        if (this.videoLoadingView == null) {
            // Inflated once, on the first request, and reused after that.
            this.videoLoadingView = LayoutInflater.from(this.webView.context).inflate(LayoutIds.videoLoading, null);
        }
        return this.videoLoadingView;
    }

    /**
     * Used to set the title of our host activity.
     *
     * @param view the WebView that is initiating the callback.
     * @param title the new document title.
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        ((ActionBarActivity) webView.context).setTitle(title);
    }

    /**
     * Used to receive the web content loading progress on supplied WebView invoked every time
     * content changes.
     *
     * @param view the WebView that is initiating the callback.
     * @param newProgress the new progress in the range 0... 100.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        ((ActionBarActivity) webView.context).getWindow().setFeatureInt(
                Window.FEATURE_PROGRESS, newProgress*100);
    }

    /**
     * Used when the client should show a dialog prompting the user to grant permission to use
     * Geolocation.
     *
     * Currently denies location access, since no prompt is shown to the user.
     *
     * @param origin the origin of the HTML content requesting geolocation pemission.
     * @param callback the callback that should be used to convey the permission state for the given
     * origin.
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Denies the origin, and retain false means the answer is not remembered, so the next
        // request from it comes here again.
        callback.invoke(origin, false, false);
    }
}
