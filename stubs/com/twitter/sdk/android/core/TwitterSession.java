// Stand-in for Twitter Kit's TwitterSession: a is the auth token, b the user id and c the screen
// name.
package com.twitter.sdk.android.core;

public class TwitterSession {
    public final TwitterAuthToken a;
    public final long b;
    public final String c;

    public TwitterSession(TwitterAuthToken authToken, long userId, String screenName) {
        this.a = authToken;
        this.b = userId;
        this.c = screenName;
    }
}
