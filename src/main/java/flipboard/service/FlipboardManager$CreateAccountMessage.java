/*
 * Outcomes a MessageListener receives from account creation. FlipboardManager$6 sends SUCCEEDED
 * and FAILED_WITH_MESSAGE.
 */
package flipboard.service;

/**
 * Result of an account creation. FAILED_WITH_MESSAGE carries the server's message as data.
 */
public enum FlipboardManager$CreateAccountMessage {
    SUCCEEDED,
    FAILED,
    FAILED_WITH_MESSAGE
}
