// Stands in for the Layer messaging SDK (com.layer.sdk), which is not served here: written from its callers.
package com.layer.sdk.messaging;

import com.layer.sdk.listeners.LayerProgressListener;

/**
 * One typed piece of a message. The data is always held on the device, so download() completes at
 * once.
 */
public final class MessagePart {

    private final String mimeType;
    private final byte[] data;

    MessagePart(String mimeType, byte[] data) {
        this.mimeType = mimeType;
        this.data = data;
    }

    public String getMimeType() {
        return mimeType;
    }

    public byte[] getData() {
        return data;
    }

    public void download(LayerProgressListener listener) {
        listener.onProgressStart(this, LayerProgressListener.Operation.DOWNLOAD);
        // Unlike Layer's download, this stub never calls onProgressUpdate or onProgressError.
        listener.onProgressComplete(this, LayerProgressListener.Operation.DOWNLOAD);
    }
}
