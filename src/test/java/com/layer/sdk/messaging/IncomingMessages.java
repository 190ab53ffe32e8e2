/*
 * Test helper that puts a plain-text message from another sender into a conversation. It builds a
 * Message with a random id and the text as one UTF-8 part, then calls send on that conversation.
 */
package com.layer.sdk.messaging;

import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import com.layer.sdk.LayerClient;

/**
 * For the chat tests: a text from another participant arrives in a conversation, as the messaging
 * service would sync it to this device (stored, marked sent and announced like any message).
 */
public final class IncomingMessages {
    private IncomingMessages() {
    }

    public static void receiveText(LayerClient client, String conversationId, String senderId, String text) {
        Conversation conversation = client.getConversation(Uri.parse(conversationId));
        // A random UUID gives each message its own id across calls.
        Message message = new Message(Uri.parse("layer:///messages/" + UUID.randomUUID()), new Actor(senderId),
                new ArrayList<>(Arrays.asList(new MessagePart("text/plain", text.getBytes(StandardCharsets.UTF_8)))));
        conversation.send(message);
    }
}
