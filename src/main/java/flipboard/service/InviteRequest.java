/*
 * FlapTask built in two steps. start stores the email, name and callback and then executes, and
 * performRequest sends them as query parameters to the invite endpoint through Flap.requestFlap.
 */
package flipboard.service;

import flipboard.model.FLObject;

/**
 * Invites a person by email address to the app, in the name of the user.
 */
final class InviteRequest extends FlapTask {
    final Flap flap;
    ResultCallback2<FLObject> callback;
    private String email;
    private String name;

    InviteRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    public final InviteRequest start(String email, String name, ResultCallback2<FLObject> callback) {
        this.email = email;
        this.name = name;
        this.callback = callback;
        // execute is called only after the fields are set, since performRequest reads them.
        super.execute();
        return this;
    }

    @Override
    protected final void performRequest() {
        Flap.requestFlap(this.callback, flap.buildUrl("/v1/flipboard/invite", this.user, "email", email, "name", name));
    }
}
