// Stands in for the Layer messaging SDK (com.layer.sdk), which is not served here: written from its callers.
package com.layer.sdk.messaging;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.layer.sdk.changes.LayerChange;
import com.layer.sdk.changes.LayerChangeEvent;
import com.layer.sdk.exceptions.LayerException;
import com.layer.sdk.listeners.LayerChangeEventListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The client's store of conversations and messages, held in memory and written through to the
 * SQLite database "layer.db" of the app, so it survives a restart. It also keeps the signed-in
 * user id.
 *
 * A sent message is accepted on the store's background thread {@link #SYNC_DELAY_MS} after
 * send(), as a server would answer: it is then stored, marked sent and announced. Each change goes
 * to the event listeners registered at that moment: on that background thread for a
 * {@link LayerChangeEventListener.BackgroundThread}, on the main looper for a
 * {@link LayerChangeEventListener.MainThread}.
 */
public final class LocalStore extends SQLiteOpenHelper {

    static final long SYNC_DELAY_MS = 200;

    private static final Type PARTICIPANTS_TYPE = new TypeToken<List<String>>() { }.getType();
    private static final Type METADATA_TYPE = new TypeToken<LinkedHashMap<String, Object>>() { }.getType();

    private final Gson gson = new Gson();
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private final List<LayerChangeEventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "layer-store");
        thread.setDaemon(true);
        return thread;
    });
    private String userId;

    public LocalStore(Context context) {
        super(context.getApplicationContext(), "layer.db", null, 1);
        load();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE session (name TEXT PRIMARY KEY, value TEXT)");
        db.execSQL("CREATE TABLE conversations (id TEXT PRIMARY KEY, participants TEXT NOT NULL, metadata TEXT NOT NULL, deleted INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE messages (id TEXT PRIMARY KEY, conversation_id TEXT NOT NULL, sender TEXT NOT NULL)");
        db.execSQL("CREATE TABLE message_parts (message_id TEXT NOT NULL, position INTEGER NOT NULL, mime_type TEXT NOT NULL, data BLOB NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private synchronized void load() {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query("session", new String[]{"value"}, "name = ?", new String[]{"user_id"}, null, null, null);
        if (cursor.moveToFirst()) {
            userId = cursor.getString(0);
        }
        cursor.close();
        cursor = db.query("conversations", new String[]{"id", "participants", "metadata", "deleted"}, null, null, null, null, "rowid");
        while (cursor.moveToNext()) {
            Conversation conversation = new Conversation(this, Uri.parse(cursor.getString(0)),
                    gson.<List<String>>fromJson(cursor.getString(1), PARTICIPANTS_TYPE),
                    gson.<Map<String, Object>>fromJson(cursor.getString(2), METADATA_TYPE));
            conversation.deleted = cursor.getInt(3) != 0;
            conversation.stored = true;
            conversations.put(cursor.getString(0), conversation);
        }
        cursor.close();
        Map<String, Message> messages = new HashMap<>();
        cursor = db.query("messages", new String[]{"id", "conversation_id", "sender"}, null, null, null, null, "rowid");
        while (cursor.moveToNext()) {
            Conversation conversation = conversations.get(cursor.getString(1));
            Message message = new Message(Uri.parse(cursor.getString(0)), new Actor(cursor.getString(2)), new ArrayList<MessagePart>());
            message.conversation = conversation;
            message.sent = true;
            conversation.messages.add(message);
            messages.put(cursor.getString(0), message);
        }
        cursor.close();
        cursor = db.query("message_parts", new String[]{"message_id", "mime_type", "data"}, null, null, null, null, "message_id, position");
        while (cursor.moveToNext()) {
            messages.get(cursor.getString(0)).parts.add(new MessagePart(cursor.getString(1), cursor.getBlob(2)));
        }
        cursor.close();
    }

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized void setUserId(String userId) {
        this.userId = userId;
        ContentValues values = new ContentValues();
        values.put("name", "user_id");
        values.put("value", userId);
        getWritableDatabase().insertWithOnConflict("session", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private String requireUser() {
        if (userId == null) {
            throw new LayerException("Not authenticated");
        }
        return userId;
    }

    public void addListener(LayerChangeEventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(LayerChangeEventListener listener) {
        listeners.remove(listener);
    }

    public synchronized Conversation getConversation(Uri id) {
        return conversations.get(id.toString());
    }

    /**
     * The signed-in user's conversations that are not deleted; with participants given, only those
     * whose participants are exactly these and the user (null: all of them).
     */
    public synchronized List<Conversation> getConversations(String[] participants) {
        String me = requireUser();
        Set<String> wanted = null;
        if (participants != null) {
            wanted = new HashSet<>(Arrays.asList(participants));
            wanted.add(me);
        }
        List<Conversation> result = new ArrayList<>();
        for (Conversation conversation : conversations.values()) {
            if (!conversation.deleted && conversation.participants.contains(me)
                    && (wanted == null || wanted.equals(new HashSet<>(conversation.participants)))) {
                result.add(conversation);
            }
        }
        return result;
    }

    public synchronized List<Message> getMessages(Conversation conversation) {
        return new ArrayList<>(conversation.messages);
    }

    /** A new conversation of the signed-in user and these participants; stored when first sent to. */
    public synchronized Conversation newConversation(String... participants) {
        Set<String> ids = new LinkedHashSet<>();
        ids.add(requireUser());
        ids.addAll(Arrays.asList(participants));
        return new Conversation(this, Uri.parse("layer:///conversations/" + UUID.randomUUID()),
                new ArrayList<>(ids), new LinkedHashMap<String, Object>());
    }

    public synchronized Message newMessage(MessagePart... parts) {
        return new Message(Uri.parse("layer:///messages/" + UUID.randomUUID()), new Actor(requireUser()),
                new ArrayList<>(Arrays.asList(parts)));
    }

    public MessagePart newMessagePart(String mimeType, byte[] data) {
        return new MessagePart(mimeType, data);
    }

    /**
     * In this stub a sent message is only written to the app's own database and announced to this
     * process's listeners after SYNC_DELAY_MS, so it never reaches another device; the Layer SDK
     * instead syncs sent messages through Layer's service to the other participants.
     */
    synchronized void send(final Conversation conversation, final Message message) {
        if (message.conversation != null) {
            return;
        }
        message.conversation = conversation;
        worker.schedule(() -> accept(conversation, message), SYNC_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    /** Stores a sent message (and its conversation when new), marks it sent and announces both. */
    private void accept(Conversation conversation, Message message) {
        List<LayerChange> changes = new ArrayList<>();
        synchronized (this) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                if (!conversation.stored) {
                    ContentValues values = new ContentValues();
                    values.put("id", conversation.getId().toString());
                    values.put("participants", gson.toJson(conversation.participants));
                    values.put("metadata", gson.toJson(conversation.metadata));
                    values.put("deleted", conversation.deleted ? 1 : 0);
                    db.insertOrThrow("conversations", null, values);
                }
                ContentValues values = new ContentValues();
                values.put("id", message.getId().toString());
                values.put("conversation_id", conversation.getId().toString());
                values.put("sender", message.getSender().getUserId());
                db.insertOrThrow("messages", null, values);
                for (int i = 0; i < message.parts.size(); i++) {
                    MessagePart part = message.parts.get(i);
                    values = new ContentValues();
                    values.put("message_id", message.getId().toString());
                    values.put("position", i);
                    values.put("mime_type", part.getMimeType());
                    values.put("data", part.getData());
                    db.insertOrThrow("message_parts", null, values);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            changes.add(new LayerChange(conversation.stored ? LayerChange.Type.UPDATE : LayerChange.Type.INSERT,
                    LayerObject.Type.CONVERSATION, conversation));
            changes.add(new LayerChange(LayerChange.Type.INSERT, LayerObject.Type.MESSAGE, message));
            if (!conversation.stored) {
                conversation.stored = true;
                conversations.put(conversation.getId().toString(), conversation);
            }
            conversation.messages.add(message);
            message.sent = true;
        }
        deliver(changes);
    }

    synchronized void delete(Conversation conversation) {
        if (conversation.deleted) {
            return;
        }
        conversation.deleted = true;
        if (conversation.stored) {
            ContentValues values = new ContentValues();
            values.put("deleted", 1);
            getWritableDatabase().update("conversations", values, "id = ?", new String[]{conversation.getId().toString()});
        }
        post(new LayerChange(LayerChange.Type.DELETE, LayerObject.Type.CONVERSATION, conversation));
    }

    @SuppressWarnings("unchecked")
    synchronized void putMetadata(Conversation conversation, String keyPath, String value) {
        String[] keys = keyPath.split("\\.");
        Map<String, Object> map = conversation.metadata;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = map.get(keys[i]);
            if (!(next instanceof Map)) {
                next = new LinkedHashMap<String, Object>();
                map.put(keys[i], next);
            }
            map = (Map<String, Object>) next;
        }
        map.put(keys[keys.length - 1], value);
        if (conversation.stored) {
            ContentValues values = new ContentValues();
            values.put("metadata", gson.toJson(conversation.metadata));
            getWritableDatabase().update("conversations", values, "id = ?", new String[]{conversation.getId().toString()});
            post(new LayerChange(LayerChange.Type.UPDATE, LayerObject.Type.CONVERSATION, conversation));
        }
    }

    /** Announces a change after the same delay as a send, so changes keep their order. */
    private void post(final LayerChange change) {
        final List<LayerChange> changes = new ArrayList<>();
        changes.add(change);
        worker.schedule(() -> deliver(changes), SYNC_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    private void deliver(List<LayerChange> changes) {
        final LayerChangeEvent event = new LayerChangeEvent(changes);
        for (final LayerChangeEventListener listener : listeners) {
            if (listener instanceof LayerChangeEventListener.BackgroundThread) {
                try {
                    ((LayerChangeEventListener.BackgroundThread) listener).onEventAsync(event);
                } catch (RuntimeException e) {
                    Log.e("LayerClient", "event listener failed", e);
                }
            } else if (listener instanceof LayerChangeEventListener.MainThread) {
                mainHandler.post(() -> ((LayerChangeEventListener.MainThread) listener).onEventMainThread(event));
            }
        }
    }
}
