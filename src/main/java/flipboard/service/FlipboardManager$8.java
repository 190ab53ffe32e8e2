/*
 * Subclass of FlipboardManager$6 that keeps the success path and replaces the error path. Its
 * listeners get a ServiceError holding both code and message.
 */
package flipboard.service;

import flipboard.toolbox.MessageListener;

/**
 * Result of an account created with a service token; handled as FlipboardManager$6 does, except
 * that a failure carries a ServiceError with the server's code and message.
 */
final class FlipboardManager$8 extends FlipboardManager$6 {
    FlipboardManager$8(FlipboardManager manager, MessageListener<FlipboardManager, FlipboardManager$CreateAccountMessage, Object> listener) {
        super(manager, listener);
    }

    @Override
    public final void notifyError(int errorCode, String message) {
        // For FAILED_WITH_MESSAGE, the data is a String from $6 and $7 but a ServiceError here, so
        // listeners must check its type.
        listener.onMessage(manager, FlipboardManager$CreateAccountMessage.FAILED_WITH_MESSAGE, new ServiceError(errorCode, message));
    }
}
