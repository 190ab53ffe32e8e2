// Stands in for the Layer messaging SDK (com.layer.sdk), which is not served here: written from its callers.
package com.layer.sdk.listeners;

import com.layer.sdk.changes.LayerChangeEvent;

/**
 * Receives the changes of the client's store. Implement {@link BackgroundThread} to be called on
 * the client's background thread, or {@link MainThread} to be called on the main looper.
 */
public interface LayerChangeEventListener {

    interface BackgroundThread extends LayerChangeEventListener {
        void onEventAsync(LayerChangeEvent event);
    }

    interface MainThread extends LayerChangeEventListener {
        void onEventMainThread(LayerChangeEvent event);
    }
}
