// Stand-in for Twitter Kit's TwitterSession: the auth token, the user id and the screen name.
package com.twitter.sdk.android.core;

public class TwitterSession {
    /**
     * Twitter Kit reads these through getters instead.
     */
    public final TwitterAuthToken authToken;
    public final long userId;
    public final String userName;

    public TwitterSession(TwitterAuthToken authToken, long userId, String screenName) {
        this.authToken = authToken;
        this.userId = userId;
        this.userName = screenName;
    }
}
