/*
 * An immutable pair of an error code and a message, both set once in the constructor.
 */
package flipboard.service;

/**
 * A refused request's error code and message as the server gave them; an account created with a
 * service token reports its failure with one (FlipboardManager$8).
 */
public final class ServiceError {
    public final int code;
    public final String message;

    public ServiceError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
