// Stands in for the Layer messaging SDK (com.layer.sdk), which is not served here: written from its callers.
package com.layer.sdk.messaging;

import android.net.Uri;

import com.layer.sdk.LayerClient;
import com.layer.sdk.listeners.LayerTypingIndicatorListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A conversation among participants (user ids). It is stored with its first sent message.
 */
public final class Conversation implements LayerObject {

    private final LocalStore store;
    private final Uri id;
    final List<String> participants;
    final Map<String, Object> metadata;
    final List<Message> messages = new ArrayList<>();
    volatile boolean deleted;
    boolean stored;

    Conversation(LocalStore store, Uri id, List<String> participants, Map<String, Object> metadata) {
        this.store = store;
        this.id = id;
        this.participants = participants;
        this.metadata = metadata;
    }

    public Uri getId() {
        return id;
    }

    public List<String> getParticipants() {
        return Collections.unmodifiableList(participants);
    }

    /** Values are Strings, or maps for dotted key paths. */
    public Map<String, Object> getMetadata() {
        return Collections.unmodifiableMap(metadata);
    }

    /** Sets a value; a dotted key path ("a.b") sets it in nested maps. */
    public void putMetadataAtKeyPath(String keyPath, String value) {
        store.putMetadata(this, keyPath, value);
    }

    /** Sends a message once; sending it again is ignored. */
    public void send(Message message) {
        store.send(this, message);
    }

    /** Nobody else shares this store, so there is no one to receive the indicator. */
    public void send(LayerTypingIndicatorListener.TypingIndicator indicator) {
    }

    /** Every participant shares this one store, so each mode deletes for all of them. */
    public void delete(LayerClient.DeletionMode mode) {
        store.delete(this);
    }

    public boolean isDeleted() {
        return deleted;
    }

    public Message getLastMessage() {
        synchronized (store) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }
}
