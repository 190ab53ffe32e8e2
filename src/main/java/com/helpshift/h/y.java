package com.helpshift.h;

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
public final class y extends WebChromeClient {
    final x a;

    private View c;
    private Bitmap b;

    private y(x webViewContainer) {
        this.a = webViewContainer;
    }

    y(x webViewContainer, byte unused) {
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
        a.setVisibility(View.GONE);

        // if a view already exists then immediately terminate the new one
        if (a.b != null) {
            callback.onCustomViewHidden();
            return;
        }

        // add the view to our FrameLayout container
        a.d.addView(view);

        // save instances of all the items related to custom view
        a.b = view;
        a.e = callback;
        a.d.setVisibility(View.VISIBLE);
    }

    /**
     * Tell the client to hide the custom view.
     */
    @Override
    public void onHideCustomView() {
        if (this.a.b != null) {
            this.a.b.setVisibility(View.GONE);
            this.a.d.removeView(this.a.b);
            this.a.b = null;
            this.a.d.setVisibility(View.GONE);
            this.a.e.onCustomViewHidden();
            a.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage)
    {
        return true;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        return this.b;
    }

    @Override
    public View getVideoLoadingProgressView() {

        if (this.c == null) {
            this.c = LayoutInflater.from(this.a.c).inflate(LayoutIds.videoLoading, null);
        }
        return this.c;
    }

    /**
     * Used to set the title of our host activity.
     *
     * @param view the WebView that is initiating the callback.
     * @param title the new document title.
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        ((ActionBarActivity) a.c).setTitle(title);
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
        ((ActionBarActivity) a.c).getWindow().setFeatureInt(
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
        callback.invoke(origin, false, false);
    }
}
