/*
 * The result of loading the clients is ignored. Success only triggers a second requestApiToken
 * with the same caller, and that request's answer is what the caller finally gets.
 */
package flipboard.service;

import flipboard.model.FLObject;

/**
 * Once the api clients are loaded the token is asked for again; without them the caller fails.
 */
final class FlipboardManager$19 implements ResultCallback2<FLObject> {
    final FlipboardManager manager;
    final ResultCallback2<FLObject> callback;

    FlipboardManager$19(FlipboardManager manager, ResultCallback2<FLObject> callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void notifySuccess(FLObject result) {
        manager.requestApiToken(callback);
    }

    @Override
    public final void notifyFailure(String message) {
        callback.notifyFailure(message);
    }
}
