/*
 * Sends one editMagazineCover call. start stores the magazine target, the item and the callback,
 * then runs the task, and performRequest builds the URL from them.
 */
package flipboard.service;

import flipboard.model.FLObject;
import flipboard.model.FeedItem;

/**
 * Makes an item the cover of a magazine; a null item resets the cover to the server's choice.
 */
public final class EditMagazineCoverRequest extends FlapTask {
    final Flap flap;
    ResultCallback2<FLObject> callback;
    private String target;
    private FeedItem item;

    public EditMagazineCoverRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    public final EditMagazineCoverRequest start(String target, FeedItem item, ResultCallback2<FLObject> callback) {
        this.target = target;
        this.item = item;
        this.callback = callback;
        super.execute();
        return this;
    }

    @Override
    protected final void performRequest() {
        // A null item sends a null oid instead of dereferencing the item.
        String url = flap.buildUrl("/v1/curator/editMagazineCover", this.user, "target", target, "oid", item == null ? null : item.getSocialId());
        Flap.requestFlap(this.callback, url);
    }
}
