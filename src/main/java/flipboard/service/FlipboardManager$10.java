/*
 * On success this callback answers nothing itself; it hands the listener to loginWithUserInfo,
 * which answers it once the sync ends.
 */
package flipboard.service;

import flipboard.model.UserInfo;
import flipboard.toolbox.MessageListener;

/**
 * Result of a sign-in with user name and password: a signed-in user is loaded and synced, and the
 * listener hears the outcome of that sync; a refused sign-in gives FAILED_WITH_MESSAGE.
 */
final class FlipboardManager$10 extends UserInfoCallback {
    final FlipboardManager manager;
    final MessageListener<FlipboardManager, FlipboardManager$LoginMessage, Object> listener;

    FlipboardManager$10(FlipboardManager manager, MessageListener<FlipboardManager, FlipboardManager$LoginMessage, Object> listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public final void notifySuccess(UserInfo info) {
        manager.loginWithUserInfo(info, listener);
    }

    @Override
    public final void notifyError(int errorCode, String message) {
        // The error code is dropped; only the server's message reaches the listener, as the data
        // of FAILED_WITH_MESSAGE.
        listener.onMessage(manager, FlipboardManager$LoginMessage.FAILED_WITH_MESSAGE, message);
    }
}
