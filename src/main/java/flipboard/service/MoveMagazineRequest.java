/*
 * FlapTask that stores a magazine id, a top-item id and a callback in start, executes, and then
 * sends them as albumid and topitem to the moveMagazine endpoint.
 */
package flipboard.service;

import flipboard.model.FLObject;

/**
 * Moves one of the user's magazines in their list: albumid is placed after topitem.
 */
public final class MoveMagazineRequest extends FlapTask {
    final Flap flap;
    ResultCallback2<FLObject> callback;
    private String albumId;
    private String topItem;

    MoveMagazineRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    public final MoveMagazineRequest start(String albumId, String topItem, ResultCallback2<FLObject> callback) {
        this.albumId = albumId;
        this.topItem = topItem;
        this.callback = callback;
        // Executing only after the three fields are stored keeps performRequest from reading unset
        // values.
        super.execute();
        return this;
    }

    @Override
    protected final void performRequest() {
        String url = flap.buildUrl("/v1/curator/moveMagazine", this.user, "albumid", albumId, "topitem", topItem);
        Flap.requestFlap(this.callback, url);
    }
}
