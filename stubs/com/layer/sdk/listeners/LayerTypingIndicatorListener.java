// Stands in for the Layer messaging SDK (com.layer.sdk), which is not served here: written from its callers.
package com.layer.sdk.listeners;

/**
 * Typing indicators a participant sends to a conversation.
 */
public interface LayerTypingIndicatorListener {

    enum TypingIndicator {
        STARTED, FINISHED
    }
}
