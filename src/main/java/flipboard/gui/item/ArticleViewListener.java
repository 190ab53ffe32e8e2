/*
 * Declares the calls a host makes into an article page view. Three queries answer later through a
 * callback rather than a return value. A long run of setters pushes configuration and state into
 * the page. The rest are notifications about page flips and about the playback and buffering state
 * of an audio track, each named by its URL.
 */
package flipboard.gui.item;

import flipboard.util.MeteringHelper;

public interface ArticleViewListener {
    /**
     * The HTML string is passed to the callback's method once it is available, not returned from
     * this call.
     */
    void getHtml(com.flipboard.goldengate.a<String> callback);

    void getScrollWidth(com.flipboard.goldengate.a<Integer> callback);

    void getScrollHeight(com.flipboard.goldengate.a<Integer> callback);

    void articleViewBecameVisible();

    void setPageSizes(FlipmagDetailView$PageSizes pageSizes);

    void setAudioUrl(String audioUrl);

    void setSocialBarHeight(float height);

    void setIsNativeAdManagerEnabled(boolean enabled);

    void setOrientation(int orientation);

    void setShouldUseClickEventsInsteadOfTaps(boolean useClickEvents);

    void setIsMagazine(boolean isMagazine);

    void setMagazineData(MeteringHelper.MeteringFooter footer);

    void setFlipboardFtEid(String eid);

    void setAudioTime(int time);

    void setAudioEnabled(boolean enabled);

    void setBridgeEnabled(boolean enabled);

    void setShowImageEnabled(boolean enabled);

    void setUsageEnabled(boolean enabled);

    void setAudioState(int state);

    void setNeedsPageReady(boolean needsPageReady);

    void setShouldSignalTapToClose(boolean signalTapToClose);

    void setAllowMultipleImageParams(boolean allow);

    void setHasCloseAction(boolean hasCloseAction);

    void setHasNativeFlip(boolean hasNativeFlip);

    void setEndOfArticleHtml(String html);

    void setServiceSubscriptionStatus(String status);

    void setViewIsVisible(boolean visible);

    void setShowClickRect(boolean show);

    void didFlipToPageAtIndex(int pageIndex);

    void audioPlaybackDidStart(String audioUrl);

    void audioPlaybackDidPause(String audioUrl);

    void audioPlaybackDidFinish(String audioUrl);

    void audioBufferingDidStart(String audioUrl);

    /**
     * No-argument overload of the URL-taking finish notification above; use it when there is no
     * track URL to pass.
     */
    void audioPlaybackDidFinish();
}
