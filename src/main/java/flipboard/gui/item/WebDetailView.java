/*
 * Builds a web view inside the detail layout and loads pages into it. The constructor inflates the
 * layout, which must leave webView set, then configures the view's settings and client and loads
 * the item's source URL if there is one. loadUrl and goBack forward to that view afterwards, and
 * getLayoutId picks the tablet or phone layout from tabletMode.
 */
package flipboard.gui.item;

import android.content.Context;
import android.webkit.WebSettings;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLWebView;
import flipboard.model.FeedItem;
import flipboard.util.FLWebViewClient;

/**
 * Shows a web page in the detail screen's web layout: an item's source page, or a page or piece
 * of HTML that belongs to no item.
 */
public final class WebDetailView extends DetailItemView {
    /**
     * Initialized only after super(context, item) returns, so it would still read false inside the
     * superclass constructor; inflateLayout runs later in this constructor, when the value is set.
     */
    final boolean tabletMode = FlipboardApplication.instance.tablet;
    /**
     * Null until the layout has been inflated and onContentInflated has run.
     */
    public FLWebView webView;

    /**
     * With no item, nothing is loaded until loadUrl is called.
     */
    public WebDetailView(Context context) {
        this(context, null);
    }

    /**
     * With an item, its source page is loaded.
     */
    public WebDetailView(Context context, FeedItem item) {
        super(context, item);
        inflateLayout();
        // webView is read here, so it must have been assigned during inflateLayout above.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // The client receives the same item, which may be null.
        webView.setWebViewClient(new FLWebViewClient(context, item));
        if (item != null && item.getSourceURL() != null) {
            webView.loadUrl(item.getSourceURL());
        }
    }

    public final FLWebView getWebView() {
        return webView;
    }

    public final void loadUrl(String url) {
        // The previous page stays in the view's history, so goBack can return to it.
        webView.loadUrl(url);
    }

    /**
     * Goes back in the page's history; false when there is nothing to go back to.
     */
    public final boolean goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    protected final int getLayoutId() {
        return tabletMode ? R.layout.detail_item_web_tablet : R.layout.detail_item_web;
    }

    @Override
    protected final void onContentInflated() {
        super.onContentInflated();
        // The inflated layout must contain web_preview as an FLWebView, or this cast fails.
        webView = (FLWebView) findViewById(R.id.web_preview);
    }
}
