/*
 * Exchanges a token through the convertToken call for the current user. request stores the token
 * and callback before calling execute(). performRequest builds the URL with the token as its only
 * extra parameter.
 */
package flipboard.service;

import flipboard.model.FLObject;
import flipboard.util.Log;

public final class ConvertTokenRequest extends FlapTask {
    final Flap flap;
    ResultCallback2<FLObject> callback;
    private String token;

    public ConvertTokenRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    public final ConvertTokenRequest request(String token, ResultCallback2<FLObject> resultCallback) {
        Log log = Flap.log;
        this.token = token;
        this.callback = resultCallback;
        super.execute();
        return this;
    }

    @Override // flipboard.service.FlapTask
    protected final void performRequest() {
        String url = flap.buildUrl("/v1/users/convertToken", this.user, "token", this.token);
        Log log = Flap.log;
        // Parsing and error reporting are left to requestFlap, which sends its result to the
        // callback.
        Flap.requestFlap(this.callback, url);
    }
}
