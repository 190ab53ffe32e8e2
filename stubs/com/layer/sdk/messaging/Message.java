// Stands in for the Layer messaging SDK (com.layer.sdk), which is not served here: written from its callers.
package com.layer.sdk.messaging;

import android.net.Uri;

import java.util.Collections;
import java.util.List;

/**
 * A message. It belongs to a conversation once sent there, and is sent (stored and announced)
 * shortly after, see {@link LocalStore}.
 */
public final class Message implements LayerObject {

    private final Uri id;
    private final Actor sender;
    final List<MessagePart> parts;
    volatile Conversation conversation;
    volatile boolean sent;

    Message(Uri id, Actor sender, List<MessagePart> parts) {
        this.id = id;
        this.sender = sender;
        this.parts = parts;
    }

    public Uri getId() {
        return id;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public List<MessagePart> getMessageParts() {
        return Collections.unmodifiableList(parts);
    }

    public Actor getSender() {
        return sender;
    }

    public boolean isSent() {
        return sent;
    }
}
