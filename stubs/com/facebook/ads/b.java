// Stand-in for Facebook Audience Network's AdError under its ProGuard name (b): g is the code and
// h the message.
package com.facebook.ads;

public final class b extends AdError {
    public final int g;
    public final String h;

    public b(int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
        this.g = errorCode;
        this.h = errorMessage;
    }
}
