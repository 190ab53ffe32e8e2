/*
 * An unchecked exception for server failures, with or without a message.
 */
package flipboard.service;

/**
 * A server call that answered with a failure. Unchecked, so Rx functions can throw it.
 */
public class FlapException extends RuntimeException {
    public FlapException() {
    }

    public FlapException(String message) {
        super(message);
    }
}
