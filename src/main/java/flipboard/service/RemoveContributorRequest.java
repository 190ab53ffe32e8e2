/*
 * Removes a contributor from a magazine in one request: start stores the inputs and the callback,
 * and performRequest builds the removeContributor URL from them and passes it to Flap.requestFlap.
 */
package flipboard.service;

import flipboard.model.FLObject;

/**
 * Removes a contributor from a magazine the user owns.
 */
final class RemoveContributorRequest extends FlapTask {
    final Flap flap;
    ResultCallback2<FLObject> callback;
    private String target;
    private String contributorId;

    RemoveContributorRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    /**
     * The fields are set before execute because performRequest reads them; returns this so the
     * caller can keep the request.
     */
    public final RemoveContributorRequest start(String target, String contributorId, ResultCallback2<FLObject> callback) {
        this.target = target;
        this.contributorId = contributorId;
        this.callback = callback;
        super.execute();
        return this;
    }

    @Override
    protected final void performRequest() {
        String url = flap.buildUrl("/v1/curator/removeContributor", this.user, "target", target, "contributorid", contributorId);
        Flap.requestFlap(this.callback, url);
    }
}
