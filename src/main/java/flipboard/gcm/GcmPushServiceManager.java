/*
 * Keeps the device's GCM registration in step with user sign-in. For a user it is active for,
 * onSignIn either registers with GCM when no id exists yet, after checking the device, the
 * manifest and the receive permission, or sends the existing id to the server. For an inactive
 * user it removes both the GCM registration and the server record, unless the data-use dialog is
 * pending. onSignOut removes only the server record. The id is re-read from GCMRegistrar on every
 * lookup, and server callbacks act only if the id hasn't changed in the meantime.
 */
package flipboard.gcm;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gcm.GCMRegistrar;

import flipboard.model.ConfigSetting;
import flipboard.service.FlipboardManager;
import flipboard.service.RegistrationRequest;
import flipboard.service.ResultCallback2;
import flipboard.service.ServiceHandler;
import flipboard.service.User;
import flipboard.toolbox.ViewUtil;
import flipboard.util.Log;

public final class GcmPushServiceManager extends ServiceHandler {
    /**
     * Last GCM id read from GCMRegistrar; it is reloaded on every lookup.
     */
    private String registrationId = null;

    public GcmPushServiceManager(Context context) {
        super(context);
    }

    @Override
    public final void onSignIn(User user) {
        // Read before the activity check so that every branch below works with the current id.
        String registrationId = getRegistrationId();
        if (isActiveFor(user)) {
            if (TextUtils.isEmpty(registrationId)) {
                FlipboardManager flipboard = FlipboardManager.sharedInstance;
                Context context = this.context;
                ConfigSetting settings = flipboard.getConfigSetting();
                if (isActiveFor(user)) {
                    boolean shouldRegister = true;
                    try {
                        // checkDevice and checkManifest report problems by throwing; either
                        // failure is logged and stops the registration.
                        GCMRegistrar.checkDevice(context);
                    } catch (UnsupportedOperationException err) {
                        Log.mainLog.warn("%-e", err);
                        shouldRegister = false;
                    }
                    if (shouldRegister) {
                        try {
                            GCMRegistrar.checkManifest(context);
                        } catch (IllegalStateException err2) {
                            Log.mainLog.warn("%-e", err2);
                            shouldRegister = false;
                        }
                    }
                    if (shouldRegister) {
                        if (!ViewUtil.hasPermission(context, "com.google.android.c2dm.permission.RECEIVE")) {
                            Log.mainLog.warn("GCM not supported. Device does not have GCM receive permission");
                        } else if (TextUtils.isEmpty(registrationId)) {
                            // The backoff is reset so the new registration starts with the initial
                            // retry delay.
                            GCMRegistrar.resetBackoff(context);
                            GCMRegistrar.register(context, new String[]{settings.GoogleNotificationSenderID});
                        } else if (!GCMRegistrar.isRegisteredOnServer(context)) {
                            registerWithServer(registrationId, user);
                        }
                    }
                }
            } else {
                // An id already exists, so it is sent to the server again on each sign-in.
                registerWithServer(registrationId, user);
            }
        } else if (FlipboardManager.sharedInstance.shouldShowDataUseDialog || TextUtils.isEmpty(registrationId)) {
        } else {
            // The device is unregistered from GCM only when registerDevice finds both the device
            // and the manifest supported.
            if (registerDevice()) {
                GCMRegistrar.unregister(this.context);
            }
            // The server record is removed only while GCMRegistrar still marks it as registered.
            if (GCMRegistrar.isRegisteredOnServer(this.context)) {
                unregisterFromServer(registrationId, user);
            }
        }
    }

    @Override
    public final void onSignOut(User user) {
        String registrationId = getRegistrationId();
        if (isActiveFor(user) && !TextUtils.isEmpty(registrationId)) {
            unregisterFromServer(registrationId, user);
        }
    }

    @Override
    public final boolean isSupported(Context context) {
        // Reports the stored server-registration flag, not the device's capability.
        return GCMRegistrar.isRegisteredOnServer(context);
    }

    /**
     * Returns the shared registrar only when it is this type; otherwise it logs an error and
     * returns null.
     */
    static GcmPushServiceManager onComplete() {
        ServiceHandler pushRegistrar = FlipboardManager.sharedInstance.pushRegistrar;
        if (pushRegistrar == null || !(pushRegistrar instanceof GcmPushServiceManager)) {
            log.error("GCMPushServiceManager not available");
            return null;
        }
        return (GcmPushServiceManager) pushRegistrar;
    }

    /**
     * Always refetched, so the id follows changes made through GCMRegistrar.
     */
    private String getRegistrationId() {
        this.registrationId = GCMRegistrar.getRegistrationId(this.context);
        return this.registrationId;
    }

    /**
     * True only if checkDevice and checkManifest both return without throwing.
     */
    private boolean registerDevice() {
        boolean supported = false;
        try {
            GCMRegistrar.checkDevice(this.context);
        } catch (UnsupportedOperationException e) {
            return supported;
        }
        try {
            GCMRegistrar.checkManifest(this.context);
            supported = true;
        } catch (IllegalStateException e2) {
        }
        return supported;
    }

    final void registerWithServer(final String registrationId, User user) {
        if (isActiveFor(user)) {
            ConfigSetting configSetting = FlipboardManager.sharedInstance.getConfigSetting();
            // The configured interval is in seconds and is converted to milliseconds, so 86400
            // becomes 86400000. A non-positive value uses 604800000 ms, which is seven days.
            if (configSetting.NotificationIdRefreshOnServerInterval > 0) {
                GCMRegistrar.setRegisterOnServerLifespan(this.context, configSetting.NotificationIdRefreshOnServerInterval * 1000);
            } else {
                GCMRegistrar.setRegisterOnServerLifespan(this.context, 604800000);
            }
            FlipboardManager flipboard = FlipboardManager.sharedInstance;
            new RegistrationRequest(flipboard, user).register(registrationId, new ResultCallback2() {
                @Override
                public final void notifySuccess(Object result) {
                    // The id may have changed while the request was in flight; the server flag is
                    // set only if it still matches.
                    if (registrationId.equals(GCMRegistrar.getRegistrationId(GcmPushServiceManager.this.context))) {
                        Log serviceLog = ServiceHandler.log;
                        GCMRegistrar.setRegisteredOnServer(GcmPushServiceManager.this.context, true);
                    }
                }

                @Override
                public final void notifyFailure(String errorString) {
                    Log.mainLog.warn("registerNotification failed: %s", errorString);
                    if (registrationId.equals(GCMRegistrar.getRegistrationId(GcmPushServiceManager.this.context))) {
                        // Dropping the GCM registration for a rejected id leaves no id, so the
                        // next sign-in registers afresh.
                        GCMRegistrar.unregister(GcmPushServiceManager.this.context);
                    }
                }
            });
        }
    }

    private void unregisterFromServer(final String registrationId, User user) {
        // The server flag is cleared up front, whatever the activity check or the request result
        // turns out to be.
        GCMRegistrar.setRegisteredOnServer(this.context, false);
        if (isActiveFor(user)) {
            FlipboardManager flipboard = FlipboardManager.sharedInstance;
            new RegistrationRequest(flipboard, user).unregister(registrationId, new ResultCallback2() {
                @Override
                public final void notifySuccess(Object result) {
                    Log serviceLog = ServiceHandler.log;
                }

                @Override
                public final void notifyFailure(String errorString) {
                    Log.mainLog.warn("unregisterNotification failed: %s", errorString);
                }
            });
        }
    }
}
