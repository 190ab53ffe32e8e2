/*
 * Observes a User and maps the outcome of its sync to LoginMessage SUCCEEDED or FAILED, passing
 * the user as data in both cases.
 */
package flipboard.service;

import flipboard.toolbox.MessageListener;
import flipboard.toolbox.Observer;

/**
 * Turns the end of the first sync of a signed-in user into the sign-in result.
 */
final class FlipboardManager$11 implements Observer<User, User$Message, Object> {
    final FlipboardManager manager;
    final MessageListener<FlipboardManager, FlipboardManager$LoginMessage, Object> listener;

    FlipboardManager$11(FlipboardManager manager, MessageListener<FlipboardManager, FlipboardManager$LoginMessage, Object> listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public final void onMessage(User user, User$Message message, Object data) {
        // Every other user message is ignored, so the listener hears nothing until a sync ends; if
        // no sync ends, no result is sent.
        if (message == User$Message.SYNC_SUCCEEDED) {
            listener.onMessage(manager, FlipboardManager$LoginMessage.SUCCEEDED, user);
        } else if (message == User$Message.SYNC_FAILED) {
            listener.onMessage(manager, FlipboardManager$LoginMessage.FAILED, user);
        }
    }
}
