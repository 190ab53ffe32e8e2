/*
 * Sends one destroyMagazine call. setArguments stores the target and callback and starts the task.
 * performRequest builds the URL from the target and gives it, with the callback, to
 * Flap.requestFlap.
 */
package flipboard.service;

import flipboard.model.FLObject;

/**
 * Deletes a magazine, or leaves it for a contributor; target is the magazine's target id.
 */
public final class DestroyMagazineRequest extends FlapTask {
    final Flap flap;
    ResultCallback2<FLObject> callback;
    private String target;

    public DestroyMagazineRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    /**
     * Stores the arguments and starts the request.
     */
    public final DestroyMagazineRequest setArguments(String target, ResultCallback2<FLObject> callback) {
        // The fields are set before execute, so they are in place when performRequest runs.
        this.target = target;
        this.callback = callback;
        super.execute();
        return this;
    }

    @Override
    protected final void performRequest() {
        Flap.requestFlap(this.callback, flap.buildUrl("/v1/curator/destroyMagazine", this.user, "target", target));
    }
}
