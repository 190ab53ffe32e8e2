// Stand-in for Twitter Kit's TwitterAuthToken: b_3 is the token and c the secret.
package com.twitter.sdk.android.core;

public class TwitterAuthToken {
    public final String b_3;
    public final String c;

    public TwitterAuthToken(String token, String secret) {
        this.b_3 = token;
        this.c = secret;
    }
}
