/*
 * FlapTask for push registration. register and unregister both go through send with a flag, and
 * performRequest picks the endpoint from that flag and sends the id as token with type gcm.
 */
package flipboard.service;

import flipboard.model.FLObject;

/**
 * Registers or unregisters the device's push registration id for the user.
 */
public final class RegistrationRequest extends FlapTask {
    final Flap flap;
    ResultCallback2<FLObject> callback;
    private String registrationId;
    private boolean register;

    public RegistrationRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    public final RegistrationRequest register(String registrationId, ResultCallback2<FLObject> callback) {
        return send(true, registrationId, callback);
    }

    public final RegistrationRequest unregister(String registrationId, ResultCallback2<FLObject> callback) {
        return send(false, registrationId, callback);
    }

    /**
     * One private path keeps the two public calls identical apart from the flag, and sets every
     * field before execute.
     */
    private RegistrationRequest send(boolean register, String registrationId, ResultCallback2<FLObject> callback) {
        this.register = register;
        this.registrationId = registrationId;
        this.callback = callback;
        super.execute();
        return this;
    }

    @Override
    protected final void performRequest() {
        // Example: register(id, cb) sets register to true and requests registerNotification with
        // token=id and type=gcm. unregister(id, cb) requests unregisterNotification with the same
        // parameters.
        String url = flap.buildUrl(register ? "/v1/users/registerNotification" : "/v1/users/unregisterNotification",
                this.user, "token", registrationId, "type", "gcm");
        Flap.requestFlap(this.callback, url);
    }
}
