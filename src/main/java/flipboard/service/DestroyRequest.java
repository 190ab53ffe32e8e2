/*
 * Sends one social destroy call for an item. start stores the magazine target, the item and the
 * callback, then runs the task. performRequest sends the item's social id as oid.
 */
package flipboard.service;

import flipboard.model.FLObject;
import flipboard.model.FeedItem;

/**
 * Removes an item from a magazine; target is the magazine's target id.
 */
public final class DestroyRequest extends FlapTask {
    final Flap flap;
    ResultCallback2<FLObject> callback;
    private String target;
    private FeedItem item;

    public DestroyRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    public final DestroyRequest start(String target, FeedItem item, ResultCallback2<FLObject> callback) {
        this.target = target;
        this.item = item;
        this.callback = callback;
        super.execute();
        return this;
    }

    @Override
    protected final void performRequest() {
        // item must be non-null by now, since its social id is read here to fill oid.
        String url = flap.buildUrl("/v1/social/destroy", this.user, "target", target, "oid", item.getSocialId());
        Flap.requestFlap(this.callback, url);
    }
}
