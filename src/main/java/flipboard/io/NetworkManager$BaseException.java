/*
 * Declares an IOException that carries only a message, so callers can treat it apart from other
 * I/O errors.
 */
package flipboard.io;

import java.io.IOException;

/**
 * A network failure whose message can be shown to the user as it is. Requests report it with
 * getMessage() alone, while other IOExceptions are logged and reported with their class.
 */
public class NetworkManager$BaseException extends IOException {
    public NetworkManager$BaseException(String message) {
        super(message);
    }
}
