/*
 * Response model for user data. Callers go through get() so that the flat and the wrapped reply
 * shapes read the same way, and test empty() to spot a reply without data.
 */
package flipboard.model;

import flipboard.model.flapresponse.FlipboardBaseResponse;

import java.util.List;

/**
 * The user info the server returns on login and account calls; the data may come wrapped in a
 * userInfo object of the same shape.
 */
public class UserInfo extends FlipboardBaseResponse {
    public int userid;
    public FLObject experiments;
    public UserInfo userInfo;
    public List<UserService> myServices;
    public List<UserService> myReadLaterServices;
    public List<Magazine> magazines;
    public boolean privateProfile;
    public UserStatistics userState;
    /**
     * The stored states asked for with the request, such as the "user" state.
     */
    public List<UserState$State> states;
    public UserInfo$StateRevisions stateRevisions;

    /**
     * The wrapped user info when there is one, else this object.
     */
    public UserInfo get() {
        // Only one level of wrapping is undone, because the inner userInfo's own userInfo is not
        // followed.
        return userInfo != null ? userInfo : this;
    }

    /**
     * True when no user data came back at all.
     */
    public boolean empty() {
        // Tests this object's own fields, not those of a wrapped userInfo. The experiments,
        // privateProfile, userState and stateRevisions fields play no part.
        return userid == 0 && myServices == null && myReadLaterServices == null && magazines == null && states == null;
    }
}
