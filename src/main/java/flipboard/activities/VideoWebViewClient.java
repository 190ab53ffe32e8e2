/*
 * Web view client for VideoActivity that keeps navigation in the same view and removes a dialog
 * when a page finishes loading.
 */
package flipboard.activities;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class VideoWebViewClient extends WebViewClient {
    final VideoActivity owner;

    VideoWebViewClient(VideoActivity harness) {
        owner = harness;
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the URL here and returning true keeps every link inside this WebView.
        view.loadUrl(url);
        return true;
    }

    @Override
    public final boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        // Returning true tells WebView not to handle any key event itself.
        return true;
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // Removes the owner's managed dialog with id 10.
        owner.removeDialog(10);
    }
}
