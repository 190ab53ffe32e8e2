// Stands in for the Layer messaging SDK (com.layer.sdk), which is not served here: written from its callers.
package com.layer.sdk.changes;

import com.layer.sdk.messaging.LayerObject;

/**
 * One change of a conversation or message.
 */
public final class LayerChange {

    public enum Type {
        INSERT, UPDATE, DELETE
    }

    /**
     * Unlike Layer's change, an UPDATE carries no attribute name or old and new values.
     */
    private final Type changeType;
    private final LayerObject.Type objectType;
    private final Object object;

    public LayerChange(Type changeType, LayerObject.Type objectType, Object object) {
        this.changeType = changeType;
        this.objectType = objectType;
        this.object = object;
    }

    public Type getChangeType() {
        return changeType;
    }

    public LayerObject.Type getObjectType() {
        return objectType;
    }

    /** The changed Conversation or Message. */
    public Object getObject() {
        return object;
    }
}
