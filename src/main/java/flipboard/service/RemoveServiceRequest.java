/*
 * Unlinks a service in one request. The creator fills in service and, optionally, callback, and
 * performRequest builds the removeService URL and passes it to Flap.requestFlap.
 */
package flipboard.service;

import flipboard.model.FLObject;

/**
 * Unlinks a service account from the user. The callback may be left null when nobody waits for
 * the answer; the outcome is then only logged.
 */
final class RemoveServiceRequest extends FlapTask {
    final Flap flap;
    String service;
    ResultCallback2<FLObject> callback;

    RemoveServiceRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    @Override
    protected final void performRequest() {
        // Without a caller's callback an anonymous one is used, so requestFlap never gets null;
        // that one ignores success and logs failures with the service name.
        ResultCallback2<FLObject> resultCallback = this.callback;
        if (resultCallback == null) {
            resultCallback = new ResultCallback2<FLObject>() {
                @Override
                public void notifySuccess(FLObject result) {
                }

                @Override
                public void notifyFailure(String errorReason) {
                    Flap.log.warn("removing service %s failed: %s", service, errorReason);
                }
            };
        }
        Flap.requestFlap(resultCallback, flap.buildUrl("/v1/users/removeService", this.user, "service", service));
    }
}
