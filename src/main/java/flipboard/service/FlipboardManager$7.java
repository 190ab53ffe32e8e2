/*
 * Subclass of FlipboardManager$6 that adds nothing and keeps its parent's success and
 * string-message error handling.
 */
package flipboard.service;

import flipboard.toolbox.MessageListener;

/**
 * Result of an account created from a Facebook user id; handled as FlipboardManager$6 does.
 */
final class FlipboardManager$7 extends FlipboardManager$6 {
    FlipboardManager$7(FlipboardManager manager, MessageListener<FlipboardManager, FlipboardManager$CreateAccountMessage, Object> listener) {
        super(manager, listener);
    }
}
