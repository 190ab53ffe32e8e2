/*
 * Callback given the panned web view and the pan distances dx and dy.
 */
package flipboard.gui;

public interface WebPanListener {
    void onPan(FLWebView webView, float dx, float dy);
}
