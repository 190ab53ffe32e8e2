// Stand-in for the GoldenGate JavaScript bridge generated for the flipmag article page
// (FlipmagBridge). Each setter or event calls the page's FlipmagBridge.<method>(args...), if the
// page defines it, with the arguments as JSON; each getter evaluates a script and hands its value
// to the callback on the main thread. Calls made off the main thread are posted to it.
package com.flipboard.goldengate.bridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.flipboard.goldengate.a;
import com.google.gson.Gson;

public class FlipmagBridge {
    private final WebView webView;
    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FlipmagBridge(WebView webView) {
        this.webView = webView;
    }

    public void getHtml(a<String> callback) {
        evaluate("document.documentElement.outerHTML", String.class, callback);
    }

    public void getScrollWidth(a<Integer> callback) {
        evaluate("document.body.scrollWidth", Integer.class, callback);
    }

    public void getScrollHeight(a<Integer> callback) {
        evaluate("document.body.scrollHeight", Integer.class, callback);
    }

    public void articleViewBecameVisible() {
        call("articleViewBecameVisible");
    }

    /** The page sizes object goes to the page as JSON. */
    public void setPageSizes(Object pageSizes) {
        call("setPageSizes", pageSizes);
    }

    public void setAudioUrl(String audioUrl) {
        call("setAudioUrl", audioUrl);
    }

    public void setSocialBarHeight(float height) {
        call("setSocialBarHeight", height);
    }

    public void setIsNativeAdManagerEnabled(boolean enabled) {
        call("setIsNativeAdManagerEnabled", enabled);
    }

    public void setOrientation(int orientation) {
        call("setOrientation", orientation);
    }

    public void setShouldUseClickEventsInsteadOfTaps(boolean useClickEvents) {
        call("setShouldUseClickEventsInsteadOfTaps", useClickEvents);
    }

    public void setIsMagazine(boolean isMagazine) {
        call("setIsMagazine", isMagazine);
    }

    /** The magazine footer object goes to the page as JSON. */
    public void setMagazineData(Object footer) {
        call("setMagazineData", footer);
    }

    public void setFlipboardFtEid(String eid) {
        call("setFlipboardFtEid", eid);
    }

    public void setAudioTime(int time) {
        call("setAudioTime", time);
    }

    public void setAudioEnabled(boolean enabled) {
        call("setAudioEnabled", enabled);
    }

    public void setBridgeEnabled(boolean enabled) {
        call("setBridgeEnabled", enabled);
    }

    public void setShowImageEnabled(boolean enabled) {
        call("setShowImageEnabled", enabled);
    }

    public void setUsageEnabled(boolean enabled) {
        call("setUsageEnabled", enabled);
    }

    public void setAudioState(int state) {
        call("setAudioState", state);
    }

    public void setNeedsPageReady(boolean needsPageReady) {
        call("setNeedsPageReady", needsPageReady);
    }

    public void setShouldSignalTapToClose(boolean signalTapToClose) {
        call("setShouldSignalTapToClose", signalTapToClose);
    }

    public void setAllowMultipleImageParams(boolean allow) {
        call("setAllowMultipleImageParams", allow);
    }

    public void setHasCloseAction(boolean hasCloseAction) {
        call("setHasCloseAction", hasCloseAction);
    }

    public void setHasNativeFlip(boolean hasNativeFlip) {
        call("setHasNativeFlip", hasNativeFlip);
    }

    public void setEndOfArticleHtml(String html) {
        call("setEndOfArticleHtml", html);
    }

    public void setServiceSubscriptionStatus(String status) {
        call("setServiceSubscriptionStatus", status);
    }

    public void setViewIsVisible(boolean visible) {
        call("setViewIsVisible", visible);
    }

    public void setShowClickRect(boolean show) {
        call("setShowClickRect", show);
    }

    public void didFlipToPageAtIndex(int pageIndex) {
        call("didFlipToPageAtIndex", pageIndex);
    }

    public void audioPlaybackDidStart(String audioUrl) {
        call("audioPlaybackDidStart", audioUrl);
    }

    public void audioPlaybackDidPause(String audioUrl) {
        call("audioPlaybackDidPause", audioUrl);
    }

    public void audioPlaybackDidFinish(String audioUrl) {
        call("audioPlaybackDidFinish", audioUrl);
    }

    public void audioBufferingDidStart(String audioUrl) {
        call("audioBufferingDidStart", audioUrl);
    }

    public void audioPlaybackDidFinish() {
        call("audioPlaybackDidFinish");
    }

    /** Calls FlipmagBridge.method(args) in the page when the page has it. */
    private void call(String method, Object... args) {
        StringBuilder script = new StringBuilder("(function(){var b=window.FlipmagBridge;if(b&&typeof b.")
                .append(method).append("==='function'){b.").append(method).append('(');
        for (int i = 0; i < args.length; i++) {
            script.append(i > 0 ? "," : "").append(gson.toJson(args[i]));
        }
        script.append(");}})()");
        evaluate(script.toString(), null);
    }

    /** Evaluates the expression and hands its value, read from JSON as the given type, to the callback. */
    private <T> void evaluate(String expression, final Class<T> type, final a<T> callback) {
        evaluate(expression, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String json) {
                callback.a(json == null ? null : gson.fromJson(json, type));
            }
        });
    }

    private void evaluate(final String script, final ValueCallback<String> resultCallback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.evaluateJavascript(script, resultCallback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(script, resultCallback);
                }
            });
        }
    }
}
