/*
 * Reserves a link in one request: start stores the callback and calls execute, and performRequest
 * sends the reserveURL request, which carries only the user, with that callback.
 */
package flipboard.service;

import flipboard.model.FLObject;

/**
 * Reserves a link for an image that is uploaded later. The reserved link is the "result" string
 * of the answer.
 */
final class ReserveUrlRequest extends FlapTask {
    final Flap flap;
    ResultCallback2<FLObject> callback;

    ReserveUrlRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    public final ReserveUrlRequest start(ResultCallback2<FLObject> callback) {
        this.callback = callback;
        super.execute();
        return this;
    }

    @Override
    protected final void performRequest() {
        Flap.requestFlap(this.callback, flap.buildUrl("/v1/social/reserveURL", this.user));
    }
}
