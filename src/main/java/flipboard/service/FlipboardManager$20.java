/*
 * Both outcomes reach the caller unchanged: success with the same FLObject, failure with the same
 * message. It adds no retry or handling of its own.
 */
package flipboard.service;

import flipboard.model.FLObject;

/**
 * Passes the api token answer on to the caller.
 */
final class FlipboardManager$20 implements ResultCallback2<FLObject> {
    final FlipboardManager manager;
    final ResultCallback2<FLObject> callback;

    FlipboardManager$20(FlipboardManager manager, ResultCallback2<FLObject> callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void notifySuccess(FLObject result) {
        callback.notifySuccess(result);
    }

    @Override
    public final void notifyFailure(String message) {
        callback.notifyFailure(message);
    }
}
