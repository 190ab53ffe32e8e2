/*
 * Reports an ad impression to the ad server and forwards the outcome. request stores the
 * impression value, event, timestamp and callback before calling execute(). buildUrl puts all
 * three into an /impression ad URL. onSuccess passes the parsed FlintObject and onFailure passes
 * the error text directly to the callback. Neither checks the callback for null, so one must
 * always be given.
 */
package flipboard.service;

import flipboard.model.FlintObject;
import flipboard.util.Log;

final class ImpressionRequest extends FlapGetRequest {
    final Flap flap;
    ResultCallback2<FlintObject> callback;
    private String impressionEvent;
    private long impressionTimestamp;
    private String impressionValue;

    ImpressionRequest(Flap flap, User user) {
        super(flap, user, true);
        this.flap = flap;
    }

    public final ImpressionRequest request(String impressionValue, String impressionEvent, long impressionTimestamp, ResultCallback2<FlintObject> resultCallback) {
        this.impressionValue = impressionValue;
        this.impressionEvent = impressionEvent;
        this.impressionTimestamp = impressionTimestamp;
        this.callback = resultCallback;
        super.execute();
        Log log = FLAdManager.log;
        return this;
    }

    @Override // flipboard.service.FlapGetRequest
    protected final void onSuccess(FlintObject flintObject) {
        this.callback.notifySuccess(flintObject);
    }

    @Override // flipboard.service.FlapGetRequest
    protected final void onFailure(String message) {
        this.callback.notifyFailure(message);
    }

    @Override // flipboard.service.FlapGetRequest
    protected final String buildUrl() {
        // Unlike the /query request, all three impression pairs are passed unconditionally here,
        // with no Boolean flags ahead of them, whatever their values.
        return this.flap.buildAdUrl("/impression", this.user, "impression_value", this.impressionValue, "impression_event", this.impressionEvent, "impression_timestamp", Long.valueOf(this.impressionTimestamp));
    }
}
