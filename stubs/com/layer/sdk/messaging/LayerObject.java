// Stands in for the Layer messaging SDK (com.layer.sdk), which is not served here: written from its callers.
package com.layer.sdk.messaging;

/**
 * An object the store holds: a Conversation or a Message.
 */
public interface LayerObject {

    enum Type {
        CONVERSATION, MESSAGE
    }
}
