/*
 * Sends one flagItem call. setArguments stores the section, item id, comment id, url and report
 * type with the callback, then starts the task. performRequest sends them all in one URL through
 * Flap.requestFlap.
 */
package flipboard.service;

import flipboard.model.FLObject;

/**
 * Reports an item, or one comment on it, as inappropriate. The message names the kind of report
 * ("inappropriate", "reportUser", "reportComment").
 */
final class FlagItemRequest extends FlapTask {
    final Flap flap;
    ResultCallback2<FLObject> callback;
    private String sectionId;
    private String oid;
    /**
     * Identifies the comment when a single comment is the subject of the report.
     */
    private String commentId;
    private String url;
    private String type;

    FlagItemRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    /**
     * Stores the arguments and starts the request.
     */
    public final FlagItemRequest setArguments(String sectionId, String oid, String commentId, String url, String type, ResultCallback2<FLObject> callback) {
        this.sectionId = sectionId;
        this.oid = oid;
        this.commentId = commentId;
        this.url = url;
        this.type = type;
        this.callback = callback;
        super.execute();
        return this;
    }

    @Override
    protected final void performRequest() {
        // Each value goes out under the server's parameter name, e.g. oid as "oid" and commentId
        // as "commentid", whether or not it is null.
        String requestUrl = flap.buildUrl("/v1/social/flagItem", this.user, "section", sectionId, "oid", oid, "commentid", commentId, "url", url, "type", type);
        Flap.requestFlap(this.callback, requestUrl);
    }
}
