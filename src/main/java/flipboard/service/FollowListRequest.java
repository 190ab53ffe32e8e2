/*
 * FlapTask that fetches one followList page. Callers set fields directly, as with friendNames, or
 * through startFetch, and then start the task. When performRequest runs, it reads the fields,
 * builds the URL and hands it with the callback to Flap.requestFlap.
 */
package flipboard.service;

import java.util.List;

import flipboard.model.FLObject;

/**
 * Fetches one page of a user list from /v1/social/followList: the followers or the followed users
 * of serviceUserId, people suggested to follow, or the people found for friendNames (email
 * addresses). listType is the Flap$FollowListType name; the callback gets the page as
 * UserListResult JSON (items, pageKey).
 */
public final class FollowListRequest extends FlapTask {
    final Flap flap;
    public ResultCallback2<FLObject> callback;
    public String serviceUserId;
    /**
     * Default service, which startFetch overwrites only with a non-null value.
     */
    public String service = "flipboard";
    /**
     * Must be set before the request runs, since performRequest calls name() on it and a null
     * would throw NullPointerException.
     */
    public Flap$FollowListType followListType;
    /**
     * startFetch does not set this, so assign it before starting when the list is looked up by
     * email.
     */
    public List<String> friendNames;
    public String pageKey;
    public boolean flipboardOnly;

    public FollowListRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    /**
     * Stores the arguments and starts the request; a null pageKey asks for the first page and a
     * null service keeps "flipboard".
     */
    public static FollowListRequest startFetch(FollowListRequest request, String serviceUserId, String pageKey,
                                               Flap$FollowListType followListType, boolean flipboardOnly,
                                               String service, ResultCallback2 callback) {
        // The request is passed in and returned, so the same object is configured, started and
        // handed back.
        request.serviceUserId = serviceUserId;
        request.pageKey = pageKey;
        request.followListType = followListType;
        request.flipboardOnly = flipboardOnly;
        if (service != null) {
            request.service = service;
        }
        request.callback = callback;
        // execute comes last, after every field performRequest reads has been set.
        request.execute();
        return request;
    }

    @Override
    protected final void performRequest() {
        // The query key is spelled serviceUserid, with a lower-case id, and the friendNames list
        // is passed whole under the email key.
        String url = flap.buildUrl("/v1/social/followList", this.user, "listType", followListType.name(),
                "serviceUserid", serviceUserId, "service", service, "pageKey", pageKey,
                flipboardOnly, "flipboardOnly", true, "email", friendNames);
        Flap.requestFlap(this.callback, url);
    }
}
