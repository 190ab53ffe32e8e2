/*
 * A FLWebView that, after its parent's setup, turns off zoom, the zoom controls and the wide
 * viewport, and starts at 100 percent scale.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;

/**
 * A web view that shows pages at their own size: no zooming, no zoom controls and no wide
 * viewport.
 */
public class FLWebViewNoScale extends FLWebView {

    public FLWebViewNoScale(Context context) {
        super(context);
        disableScaling();
    }

    public FLWebViewNoScale(Context context, AttributeSet attrs) {
        super(context, attrs);
        disableScaling();
    }

    private void disableScaling() {
        if (isInEditMode()) {
            return;
        }
        WebSettings settings = getSettings();
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(false);
        // Initial scale is in percent, so 100 shows the page unscaled.
        setInitialScale(100);
    }
}
