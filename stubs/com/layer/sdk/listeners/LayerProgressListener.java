// Stands in for the Layer messaging SDK (com.layer.sdk), which is not served here: written from its callers.
package com.layer.sdk.listeners;

import com.layer.sdk.messaging.MessagePart;

/**
 * Follows the transfer of a message part's data.
 */
public interface LayerProgressListener {

    enum Operation {
        DOWNLOAD
    }

    void onProgressStart(MessagePart part, Operation operation);

    void onProgressUpdate(MessagePart part, Operation operation, long bytes);

    void onProgressComplete(MessagePart part, Operation operation);

    void onProgressError(MessagePart part, Operation operation, Throwable e);
}
