// Stands in for the Layer messaging SDK (com.layer.sdk), which is not served here: written from its callers.
package com.layer.sdk.messaging;

/**
 * Options of a new message. The push text is kept, but this store sends no push.
 */
public final class MessageOptions {

    String pushNotificationMessage;

    public MessageOptions pushNotificationMessage(String text) {
        this.pushNotificationMessage = text;
        return this;
    }
}
