/*
 * Sends a contributor-invite acceptance for a target, together with its invite token, and gives
 * the server's reply to the caller. request assigns the target, token and callback before calling
 * execute(). performRequest reads those fields to build the acceptContributorInvite URL and passes
 * that URL and the callback to Flap.requestFlap.
 */
package flipboard.service;

import flipboard.model.FLObject;
import flipboard.util.Log;

public final class AcceptInviteRequest extends FlapTask {
    final Flap flap;
    ResultCallback2<FLObject> callback;
    private String inviteToken;
    private String target;

    public AcceptInviteRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    public final AcceptInviteRequest request(String target, String inviteToken, ResultCallback2<FLObject> resultCallback) {
        Log log = Flap.log;
        this.target = target;
        this.callback = resultCallback;
        this.inviteToken = inviteToken;
        super.execute();
        return this;
    }

    @Override // flipboard.service.FlapTask
    protected final void performRequest() {
        String targetValue = target;
        String tokenValue = inviteToken;
        String url = flap.buildUrl("/v1/curator/acceptContributorInvite", this.user, "target", targetValue, "inviteToken", tokenValue);
        Log log = Flap.log;
        // Results go straight to the callback.
        Flap.requestFlap(this.callback, url);
    }
}
