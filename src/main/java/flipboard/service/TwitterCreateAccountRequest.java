/*
 * Fixes the service name to twitter in the constructor; the rest comes from
 * SsoCreateAccountRequest.
 */
package flipboard.service;

/**
 * Creates a flipboard account from a twitter sign-in token.
 */
final class TwitterCreateAccountRequest extends SsoCreateAccountRequest {
    TwitterCreateAccountRequest(Flap flap, User user) {
        super(flap, user);
        service = "twitter";
    }
}
