/*
 * UserInfoCallback for account creation. On success the manager adopts the new account, then the
 * listener hears SUCCEEDED with the UserInfo. On error the listener hears FAILED_WITH_MESSAGE with
 * the message string, and the error code is dropped.
 */
package flipboard.service;

import flipboard.model.UserInfo;
import flipboard.toolbox.MessageListener;

/**
 * Result of an account creation (here with email and password; $7 and $8 for the other kinds):
 * the new account becomes the current user's, then the listener hears SUCCEEDED with the user
 * info, or FAILED_WITH_MESSAGE with the server's message.
 */
class FlipboardManager$6 extends UserInfoCallback {
    final FlipboardManager manager;
    final MessageListener<FlipboardManager, FlipboardManager$CreateAccountMessage, Object> listener;

    FlipboardManager$6(FlipboardManager manager, MessageListener<FlipboardManager, FlipboardManager$CreateAccountMessage, Object> listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public final void notifySuccess(UserInfo info) {
        // Adopting first means a listener reacting to SUCCEEDED already finds the created account
        // on the manager.
        manager.adoptCreatedAccount(info);
        listener.onMessage(manager, FlipboardManager$CreateAccountMessage.SUCCEEDED, info);
    }

    @Override
    public void notifyError(int errorCode, String message) {
        listener.onMessage(manager, FlipboardManager$CreateAccountMessage.FAILED_WITH_MESSAGE, message);
    }
}
