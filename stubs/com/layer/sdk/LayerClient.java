// Stands in for the Layer messaging SDK (com.layer.sdk), which is not served here: written from its callers.
package com.layer.sdk;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.layer.sdk.exceptions.LayerException;
import com.layer.sdk.listeners.LayerAuthenticationListener;
import com.layer.sdk.listeners.LayerChangeEventListener;
import com.layer.sdk.listeners.LayerConnectionListener;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.LocalStore;
import com.layer.sdk.messaging.Message;
import com.layer.sdk.messaging.MessageOptions;
import com.layer.sdk.messaging.MessagePart;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A messaging client over an in-process store ({@link LocalStore}): no network. Conversations,
 * messages, metadata and the signed-in user are kept in the app's database "layer.db", so they
 * survive a restart. The app id and the Options are ignored.
 *
 * Sign-in: authenticate() raises onAuthenticationChallenge with a fresh nonce on the
 * authentication listeners. The app gets an identity token for that nonce from its content server
 * (POST /v1/flipboard/authenticateWithLayer/{uid}, form field nonce) and passes it to
 * answerAuthenticationChallenge(token). The token is this JSON object:
 * <pre>{"user_id": "the app's uid", "nonce": "the nonce of the challenge"}</pre>
 * A token naming an open nonce signs the client in as user_id (onAuthenticated); any other token
 * raises onAuthenticationError. Connection and authentication listeners are called on the thread
 * that makes the call; connecting only sets the connected state, the store works either way.
 */
public final class LayerClient {

    public static final class Options {
        String googleCloudMessagingSenderId;

        /** Kept only; this client receives no push. */
        public Options googleCloudMessagingSenderId(String senderId) {
            this.googleCloudMessagingSenderId = senderId;
            return this;
        }
    }

    public enum DeletionMode {
        ALL_PARTICIPANTS
    }

    private static final class IdentityToken {
        String user_id;
        String nonce;
    }

    private final LocalStore store;
    private final List<LayerConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final List<LayerAuthenticationListener> authenticationListeners = new CopyOnWriteArrayList<>();
    private final Set<String> openNonces = Collections.synchronizedSet(new HashSet<String>());
    private volatile boolean connected;

    private LayerClient(Context context) {
        store = new LocalStore(context);
    }

    public static LayerClient newInstance(Context context, String appId, Options options) {
        return new LayerClient(context);
    }

    public void registerConnectionListener(LayerConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void registerAuthenticationListener(LayerAuthenticationListener listener) {
        authenticationListeners.add(listener);
    }

    public void registerEventListener(LayerChangeEventListener listener) {
        store.addListener(listener);
    }

    public void unregisterEventListener(LayerChangeEventListener listener) {
        store.removeListener(listener);
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isAuthenticated() {
        return store.getUserId() != null;
    }

    public void connect() {
        if (!connected) {
            connected = true;
            for (LayerConnectionListener listener : connectionListeners) {
                listener.onConnectionConnected(this);
            }
        }
    }

    public void disconnect() {
        if (connected) {
            connected = false;
            for (LayerConnectionListener listener : connectionListeners) {
                listener.onConnectionDisconnected(this);
            }
        }
    }

    /** Raises a challenge unless a user is already signed in. */
    public void authenticate() {
        if (isAuthenticated()) {
            return;
        }
        // The nonce is made locally here; the SDK gets it from Layer's server.
        String nonce = UUID.randomUUID().toString();
        openNonces.add(nonce);
        for (LayerAuthenticationListener listener : authenticationListeners) {
            listener.onAuthenticationChallenge(this, nonce);
        }
    }

    public void answerAuthenticationChallenge(String identityToken) {
        IdentityToken token = null;
        try {
            token = new Gson().fromJson(identityToken, IdentityToken.class);
        } catch (JsonParseException e) {
            // reported below as a refused token
        }
        // Only the JSON fields and an open nonce are checked here; the SDK has its server verify a
        // signed JWT identity token.
        if (token == null || token.user_id == null || token.nonce == null || !openNonces.remove(token.nonce)) {
            LayerException error = new LayerException("Identity token refused: " + identityToken);
            for (LayerAuthenticationListener listener : authenticationListeners) {
                listener.onAuthenticationError(this, error);
            }
            return;
        }
        store.setUserId(token.user_id);
        for (LayerAuthenticationListener listener : authenticationListeners) {
            listener.onAuthenticated(this, token.user_id);
        }
    }

    /** The conversation with this id, deleted or not; null if none is stored. */
    public Conversation getConversation(Uri id) {
        return store.getConversation(id);
    }

    /** The signed-in user's conversations that are not deleted. */
    public List<Conversation> getConversations() {
        return store.getConversations(null);
    }

    /** The signed-in user's conversations, not deleted, with exactly these other participants. */
    public List<Conversation> getConversationsWithParticipants(String... userIds) {
        return store.getConversations(userIds);
    }

    /** The sent messages of the conversation, oldest first. */
    public List<Message> getMessages(Conversation conversation) {
        return store.getMessages(conversation);
    }

    /** A conversation of the signed-in user and these users, stored once a message is sent to it. */
    public Conversation newConversation(String... userIds) {
        return store.newConversation(userIds);
    }

    /** A message from the signed-in user. */
    public Message newMessage(MessagePart... parts) {
        return store.newMessage(parts);
    }

    /** A message from the signed-in user; no push is sent, so the options change nothing. */
    public Message newMessage(MessageOptions options, MessagePart... parts) {
        return store.newMessage(parts);
    }

    public MessagePart newMessagePart(String mimeType, byte[] data) {
        return store.newMessagePart(mimeType, data);
    }
}
