/*
 * Sets the inherited service field after super returns, replacing whatever the parent constructor
 * put there.
 */
package flipboard.service;

/**
 * Creates a flipboard account from a googleplus sign-in token.
 */
final class GooglePlusCreateAccountRequest extends SsoCreateAccountRequest {
    GooglePlusCreateAccountRequest(Flap flap, User user) {
        super(flap, user);
        service = "googleplus";
    }
}
