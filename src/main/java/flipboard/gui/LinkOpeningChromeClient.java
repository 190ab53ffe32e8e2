/*
 * Chrome client for a WebView that answers a new-window request by opening the link under the last
 * hit test in a separate activity through an ACTION_VIEW intent, and that closes any custom view
 * as soon as it is offered.
 */
package flipboard.gui;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class LinkOpeningChromeClient extends WebChromeClient {
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Uses the hit-test link rather than the message; with no hit result or no link it returns
        // false, so no window is created.
        WebView.HitTestResult result = view.getHitTestResult();
        if (result != null) {
            String url = result.getExtra();
            if (url != null) {
                view.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                // True reports that the request was handled, although resultMsg is never sent
                // back.
                return true;
            }
        }
        return false;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
        // Reports the custom view hidden straight after it is offered, so it is closed at once.
        callback.onCustomViewHidden();
    }
}
