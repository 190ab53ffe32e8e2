// Stands in for the Layer messaging SDK (com.layer.sdk), which is not served here: written from its callers.
package com.layer.sdk.messaging;

/**
 * The sender of a message.
 */
public final class Actor {

    private final String userId;

    Actor(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
