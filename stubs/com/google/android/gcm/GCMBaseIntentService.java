// Stand-in for the Google Cloud Messaging client's GCMBaseIntentService: the app's push service
// extends it. It hands the intents GCMRegistrar (or a test) sends it to the callbacks: a
// registration id to onRegistered, a push message to onMessage, an error to onError.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
    /** The sender ids are the ones GCMRegistrar is given; ids here are made on the device. */
    protected GCMBaseIntentService(String... senderIds) {
        // The sender ids are ignored here, whereas the GCM library keeps them for its registration
        // retries.
        super("GCMIntentService");
    }

    /** The device was registered and got this id. */
    protected abstract void onRegistered(String registrationId);

    /** A push message arrived (onMessage). */
    protected abstract void onMessage(Context context, Intent intent);

    /** Registration failed for good. */
    public abstract void onError(String errorId);

    /** Registration failed but may work later; true lets it be retried. */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
            String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
            String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
            // An unregister intent carries neither extra and is dropped, whereas the GCM library
            // passes it to onUnregistered.
            if (registrationId != null) {
                onRegistered(registrationId);
            } else if (error != null) {
                if ("SERVICE_NOT_AVAILABLE".equals(error)) {
                    // The returned flag is ignored and nothing is retried, whereas the GCM library
                    // schedules a retry with backoff when it is true.
                    onRecoverableError(this, error);
                } else {
                    onError(error);
                }
            }
        } else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
            onMessage(this, intent);
        }
    }
}
