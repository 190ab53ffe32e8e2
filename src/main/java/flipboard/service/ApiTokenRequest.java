/*
 * Requests an API token for a client id. request stores the client id and callback before calling
 * execute(). performRequest builds the getApiToken URL with that client_id and leaves fetching and
 * reporting to Flap.requestFlap with the callback.
 */
package flipboard.service;

import flipboard.model.FLObject;
import flipboard.util.Log;

final class ApiTokenRequest extends FlapTask {
    final Flap flap;
    ResultCallback2<FLObject> callback;
    String clientId;

    ApiTokenRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    public final ApiTokenRequest request(String clientId, ResultCallback2<FLObject> resultCallback) {
        Log log = Flap.log;
        this.clientId = clientId;
        this.callback = resultCallback;
        super.execute();
        return this;
    }

    @Override // flipboard.service.FlapTask
    protected final void performRequest() {
        String url = flap.buildUrl("/v1/users/getApiToken", this.user, "client_id", this.clientId);
        Log log = Flap.log;
        Flap.requestFlap(this.callback, url);
    }
}
