/*
 * Asks the ad server for an ad for one feed page and shapes the reply before handing it to the
 * caller. request stores every query parameter and the callback, then calls execute(). buildUrl
 * turns the stored fields into a /query ad URL. The onSuccess and onFailure overrides receive the
 * parsed FlintObject or an error text. Only the first returned ad decides the path: a third-party
 * network ad goes through an asynchronous Rx load-and-sort chain, while any other ad is attached
 * to its feed item and returned at once.
 */
package flipboard.service;

import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.model.FlintObject;
import flipboard.toolbox.StringUtil;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.util.AdLoader;
import flipboard.util.AdOrderComparator;
import flipboard.util.FirstAdSelector;
import flipboard.util.ListToObservableMapper;
import flipboard.util.Log;

import java.util.Iterator;
import java.util.List;

import rx.Observable;

final class AdQueryRequest extends FlapGetRequest {
    final Flap flap;
    ResultCallback2<Ad> callback;
    private String connectionType;
    private int connectionSubtype;
    private String feedId;
    private String impressionEvent;
    private long impressionTimestamp;
    private String impressionValue;
    private int pageIndex;
    private int pagesSinceLastAd;
    private String partnerId;
    private boolean refresh;
    private String subscriptionStatus;

    AdQueryRequest(Flap flap, User user) {
        super(flap, user, true);
        this.flap = flap;
    }

    public final AdQueryRequest request(String feedId, String partnerId, boolean refresh, int pageIndex, String impressionValue, String impressionEvent, long impressionTimestamp, int pagesSinceLastAd, String subscriptionStatus, ResultCallback2<Ad> resultCallback, String connectionType, int connectionSubtype) {
        this.feedId = feedId;
        this.partnerId = partnerId;
        this.refresh = refresh;
        this.pageIndex = pageIndex;
        this.impressionValue = impressionValue;
        this.impressionEvent = impressionEvent;
        this.impressionTimestamp = impressionTimestamp;
        this.pagesSinceLastAd = pagesSinceLastAd;
        this.subscriptionStatus = subscriptionStatus;
        this.callback = resultCallback;
        this.connectionType = connectionType;
        this.connectionSubtype = connectionSubtype;
        super.execute();
        Log log = FLAdManager.log;
        Boolean refreshFlag = Boolean.valueOf(refresh);
        return this;
    }

    @Override // flipboard.service.FlapGetRequest
    protected final void onSuccess(FlintObject flintObject) {
        ResultCallback2<Ad> resultCallback = this.callback;
        // With a null callback the reply is dropped. Otherwise each branch below reports once to
        // resultCallback, except the third-party path, which reports later from its subscriber
        // through the callback field.
        if (resultCallback != null) {
            if (flintObject.success) {
                // A reply marked successful but with a null or empty ads list still counts as a
                // failure.
                if (flintObject.ads == null || flintObject.ads.isEmpty()) {
                    resultCallback.notifyFailure("No ad key in result object: " + flintObject);
                } else {
                    // Only the first ad is examined here; an invalid ad is reported as a failure.
                    Ad ad = flintObject.ads.get(0);
                    if (ad.isValid()) {
                        if (ad.isNative()) {
                            // For a native ad, an item threshold of 0 is replaced by the page
                            // threshold. For example, min_items 0 with min_pages 3 becomes
                            // min_items 3, while a nonzero item threshold is kept.
                            if (ad.min_items_before_shown == 0) {
                                ad.min_items_before_shown = ad.min_pages_before_shown;
                            }
                            if (ad.item != null) {
                                FeedItem feedItem = ad.item;
                                // When the item has no excerpt, its subtitle moves into the
                                // excerpt and the subtitle is cleared, so the text sits in one
                                // field only.
                                if (StringUtil.isEmpty(feedItem.excerptText)) {
                                    feedItem.excerptText = feedItem.subtitle;
                                    feedItem.subtitle = null;
                                }
                            }
                        }
                        // The test uses the first ad, but the whole ads list enters the chain. The
                        // chain expands the list with ListToObservableMapper, loads through
                        // AdLoader on the Android main thread and sorts on the computation
                        // scheduler with AdOrderComparator against the original list.
                        // FirstAdSelector then maps the result, and whatever reaches onNext is
                        // cast to Ad and sent to the callback.
                        if (ad.isThirdPartyNetworkAd()) {
                            final List<Ad> list = flintObject.ads;
                            Observable.just(list).concatMap(new ListToObservableMapper()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).flatMap(new AdLoader()).observeOn(rx.schedulers.Schedulers.computation()).toSortedList(new AdOrderComparator(list)).map(new FirstAdSelector()).subscribe(new SimpleSubscriber() {
                                @Override
                                public final void onNext(Object obj) {
                                    Ad loadedAd = (Ad) obj;
                                    callback.notifySuccess(loadedAd);
                                }
                            });
                        } else {
                            FeedItem adItem = ad.item;
                            if (adItem != null) {
                                // A group item and each of its child items get the ad attached,
                                // and the ad is returned with its item unchanged.
                                if (adItem.isGroup()) {
                                    adItem.flintAd = ad;
                                    Iterator<FeedItem> iterator = adItem.items.iterator();
                                    while (iterator.hasNext()) {
                                        iterator.next().flintAd = ad;
                                    }
                                } else if (!adItem.isPromotedVideo()) {
                                    adItem.flintAd = ad;
                                    adItem.hideCaretIcon = true;
                                    FeedItem wrapperItem = new FeedItem();
                                    wrapperItem.type = "native-ad";
                                    wrapperItem.refersTo = adItem;
                                    wrapperItem.id = adItem.id;
                                    wrapperItem.flintAd = ad;
                                    ad.item = wrapperItem;
                                }
                            }
                            resultCallback.notifySuccess(ad);
                        }
                    } else {
                        resultCallback.notifyFailure("Invalid ad in result object: " + flintObject);
                    }
                }
            } else {
                resultCallback.notifyFailure(flintObject.errormessage);
            }
        }
    }

    @Override // flipboard.service.FlapGetRequest
    protected final void onFailure(String message) {
        if (this.callback != null) {
            this.callback.notifyFailure(message);
        }
    }

    @Override // flipboard.service.FlapGetRequest
    protected final String buildUrl() {
        boolean fallback = false;
        // hasImpression is true when either the impression value or the impression event is set.
        // For example, a null value with the event "view" gives true. It is passed to buildAdUrl
        // ahead of each of the three impression pairs.
        boolean hasImpression = (this.impressionValue == null && this.impressionEvent == null) ? false : true;
        // fallback is always false, so the flag before pages_since_last_ad is just
        // pagesSinceLastAd > 0: 0 gives false and 2 gives true. The frequency-cap and refresh
        // entries are each preceded by their own Boolean as well.
        return this.flap.buildAdUrl("/query", this.user, "feed_id", this.feedId, "partner_id", this.partnerId, "page_index", Integer.valueOf(this.pageIndex), Boolean.valueOf(hasImpression), "impression_value", this.impressionValue, Boolean.valueOf(hasImpression), "impression_event", this.impressionEvent, Boolean.valueOf(hasImpression), "impression_timestamp", Long.valueOf(this.impressionTimestamp), Boolean.valueOf(this.pagesSinceLastAd > 0 ? true : fallback), "pages_since_last_ad", Integer.valueOf(this.pagesSinceLastAd), "subscription_status", this.subscriptionStatus, "connection_type", this.connectionType, "connection_subtype", Integer.valueOf(this.connectionSubtype), Boolean.valueOf(FLAdManager.isFrequencyCapDisabled()), "disable_frequency_capping", true, Boolean.valueOf(this.refresh), "refresh", true);
    }
}
