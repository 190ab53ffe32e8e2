// Stand-in for the Google Cloud Messaging client's GCMRegistrar. There is no GCM service here:
// registering makes an id on the device, keeps it in the app's preferences and hands it to the
// app's GCMBaseIntentService, as a registration from the service would arrive.
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    private static final String PREFS = "com.google.android.gcm";
    private static final String KEY_REG_ID = "regId";
    private static final String KEY_SENDERS = "senderIds";
    private static final String KEY_ON_SERVER = "onServer";
    private static final String KEY_ON_SERVER_EXPIRATION = "onServerExpirationTime";
    private static final String KEY_ON_SERVER_LIFESPAN = "onServerLifeSpan";
    private static final String KEY_BACKOFF = "backoff_ms";
    private static final long DEFAULT_ON_SERVER_LIFESPAN = 7L * 24 * 60 * 60 * 1000;
    private static final int DEFAULT_BACKOFF = 3000;

    private GCMRegistrar() {
    }

    /** Throws UnsupportedOperationException on a device too old for push. */
    public static void checkDevice(Context context) {
        // Only the API level is checked here; the GCM library also throws when the Google Services
        // Framework package is not installed.
        if (Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("Device must be at least API level 8 (instead of " + Build.VERSION.SDK_INT + ")");
        }
    }

    /** Throws IllegalStateException when the app declares no GCMBaseIntentService. */
    public static void checkManifest(Context context) {
        // Only a service subclass is looked for here; the GCM library instead checks the manifest
        // for the C2D_MESSAGE permission and for receivers that handle the GCM actions.
        if (findService(context) == null) {
            throw new IllegalStateException("No service extending GCMBaseIntentService is declared in the manifest of " + context.getPackageName());
        }
    }

    /** Makes a new id and delivers it to the app's service. */
    public static void register(Context context, String[] senderIds) {
        // The id is made on the device and stored at once; the GCM library sends a REGISTER intent
        // and keeps the id only when the service answers.
        String registrationId = "device-" + UUID.randomUUID();
        StringBuilder senders = new StringBuilder();
        for (String senderId : senderIds) {
            senders.append(senders.length() > 0 ? "," : "").append(senderId);
        }
        prefs(context).edit()
                .putString(KEY_REG_ID, registrationId)
                .putString(KEY_SENDERS, senders.toString())
                .apply();
        deliver(context, new Intent(ACTION_REGISTRATION).putExtra(EXTRA_REGISTRATION_ID, registrationId));
    }

    /** Forgets the id and tells the app's service. */
    public static void unregister(Context context) {
        prefs(context).edit().remove(KEY_REG_ID).remove(KEY_SENDERS).putBoolean(KEY_ON_SERVER, false).apply();
        deliver(context, new Intent(ACTION_REGISTRATION).putExtra(EXTRA_UNREGISTERED, context.getPackageName()));
    }

    /** The id, or "" when not registered. */
    public static String getRegistrationId(Context context) {
        // The stored id is returned as it is; the GCM library returns "" once the app's version
        // code has changed since registration.
        return prefs(context).getString(KEY_REG_ID, "");
    }

    /** Set by setRegisteredOnServer and not yet past its lifespan. */
    public static boolean isRegisteredOnServer(Context context) {
        SharedPreferences prefs = prefs(context);
        return prefs.getBoolean(KEY_ON_SERVER, false)
                && System.currentTimeMillis() <= prefs.getLong(KEY_ON_SERVER_EXPIRATION, -1);
    }

    /** The retry delay goes back to its start value before a new registration. */
    public static void resetBackoff(Context context) {
        prefs(context).edit().putInt(KEY_BACKOFF, DEFAULT_BACKOFF).apply();
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        SharedPreferences prefs = prefs(context);
        long lifespan = prefs.getLong(KEY_ON_SERVER_LIFESPAN, DEFAULT_ON_SERVER_LIFESPAN);
        prefs.edit()
                .putBoolean(KEY_ON_SERVER, flag)
                .putLong(KEY_ON_SERVER_EXPIRATION, System.currentTimeMillis() + lifespan)
                .apply();
    }

    public static void setRegisterOnServerLifespan(Context context, long lifespan) {
        prefs(context).edit().putLong(KEY_ON_SERVER_LIFESPAN, lifespan).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Starts the app's GCMBaseIntentService with the intent, if the app declares one. */
    private static void deliver(Context context, Intent intent) {
        // The service is found by scanning the declared services; the library's broadcast receiver
        // starts the package name plus ".GCMIntentService" by default.
        ComponentName service = findService(context);
        if (service != null) {
            context.startService(intent.setComponent(service));
        }
    }

    /** The app's service that extends GCMBaseIntentService, or null. */
    static ComponentName findService(Context context) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (info.services == null) {
            return null;
        }
        for (ServiceInfo service : info.services) {
            try {
                Class<?> serviceClass = Class.forName(service.name, false, GCMRegistrar.class.getClassLoader());
                if (GCMBaseIntentService.class.isAssignableFrom(serviceClass)) {
                    return new ComponentName(service.packageName, service.name);
                }
            } catch (ClassNotFoundException e) {
                // not one of this app's classes
            }
        }
        return null;
    }
}
