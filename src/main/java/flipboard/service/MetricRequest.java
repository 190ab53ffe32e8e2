/*
 * Sends one timed ad metric, a value with a duration and a timestamp, to the ad server and
 * forwards the outcome. request stores the three values and the callback before calling execute().
 * buildUrl places them in a /metric ad URL. The success and failure overrides pass the result or
 * message straight to the callback, which they do not check for null.
 */
package flipboard.service;

import flipboard.model.FlintObject;

final class MetricRequest extends FlapGetRequest {
    final Flap flap;
    ResultCallback2<FlintObject> callback;
    private long metricDuration;
    private long metricTimestamp;
    private String metricValue;

    MetricRequest(Flap flap, User user) {
        super(flap, user, true);
        this.flap = flap;
    }

    public final MetricRequest request(String metricValue, long metricDuration, long metricTimestamp, ResultCallback2<FlintObject> resultCallback) {
        this.metricValue = metricValue;
        this.metricDuration = metricDuration;
        this.metricTimestamp = metricTimestamp;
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
        // Duration and timestamp are boxed as Long so they fit the key/value argument list of
        // buildAdUrl.
        return this.flap.buildAdUrl("/metric", this.user, "metric_value", this.metricValue, "metric_duration", Long.valueOf(this.metricDuration), "metric_timestamp", Long.valueOf(this.metricTimestamp));
    }
}
