package flipboard.service;

import flipboard.toolbox.MessageListener;

/**
 * Result of an account created with a service token; handled as FlipboardManager$6 does.
 */
final class FlipboardManager$8 extends FlipboardManager$6 {
    FlipboardManager$8(FlipboardManager manager, MessageListener<FlipboardManager, FlipboardManager$CreateAccountMessage, Object> listener) {
        super(manager, listener);
    }
}
