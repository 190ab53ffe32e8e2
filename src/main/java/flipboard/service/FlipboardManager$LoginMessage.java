/*
 * Sign-in outcomes, in the same order as FlipboardManager$CreateAccountMessage.
 */
package flipboard.service;

/**
 * Result of a sign-in. FAILED_WITH_MESSAGE carries the server's message as data.
 */
public enum FlipboardManager$LoginMessage {
    SUCCEEDED,
    FAILED,
    FAILED_WITH_MESSAGE
}
