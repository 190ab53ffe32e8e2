package flipboard.gui.item;

import android.webkit.JavascriptInterface;

/**
 * The bridge between JS and native methods.
 */
class FlipmagDetailView$FLBridge {
    final FlipmagDetailView view;

    FlipmagDetailView$FLBridge(FlipmagDetailView flipmagDetailView) {
        view = flipmagDetailView;
    }

    @JavascriptInterface
    public void log(String message) {
        // Messages from the page are ignored.
    }
}
