/*
 * Reports an ad click, with its value and timestamp, to the ad server and forwards the outcome.
 * request stores both values and the callback before calling execute(). buildUrl puts them into a
 * /click ad URL. onSuccess passes the parsed FlintObject and onFailure passes the error text
 * straight to the callback; neither checks it for null, so a callback must be given.
 */
package flipboard.service;

import flipboard.model.FlintObject;

final class ClickRequest extends FlapGetRequest {
    final Flap flap;
    ResultCallback2<FlintObject> callback;
    private long clickTimestamp;
    private String clickValue;

    ClickRequest(Flap flap, User user) {
        super(flap, user, true);
        this.flap = flap;
    }

    public final ClickRequest request(String clickValue, long clickTimestamp, ResultCallback2<FlintObject> resultCallback) {
        this.clickValue = clickValue;
        this.clickTimestamp = clickTimestamp;
        this.callback = resultCallback;
        super.execute();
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
        return this.flap.buildAdUrl("/click", this.user, "click_value", this.clickValue, "click_timestamp", Long.valueOf(this.clickTimestamp));
    }
}
