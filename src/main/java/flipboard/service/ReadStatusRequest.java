/*
 * FlapTask that collects the ids of the given items and sends them, with a section id and service,
 * to the markRead endpoint.
 */
package flipboard.service;

import flipboard.model.FLObject;
import flipboard.model.FeedItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Tells the server which items of a section the user has read.
 */
final class ReadStatusRequest extends FlapTask {
    final Flap flap;
    ResultCallback2<FLObject> callback;
    private String sectionId;
    private String service;
    /**
     * The list is final and only appended to, so calling markRead twice on one request sends the
     * items of both calls.
     */
    private final List<String> itemIds = new ArrayList<>();

    ReadStatusRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    public final ReadStatusRequest markRead(String sectionId, String service, Collection<FeedItem> items, ResultCallback2<FLObject> callback) {
        this.sectionId = sectionId;
        this.service = service;
        for (FeedItem item : items) {
            // Only the ids are copied out at call time, so later changes to the collection do not
            // reach the request.
            itemIds.add(item.id);
        }
        this.callback = callback;
        super.execute();
        return this;
    }

    @Override
    protected final void performRequest() {
        // The whole id list goes under the single oid key.
        String url = flap.buildUrl("/v1/social/markRead", this.user, "sectionid", sectionId, "service", service, "oid", itemIds);
        Flap.requestFlap(this.callback, url);
    }
}
