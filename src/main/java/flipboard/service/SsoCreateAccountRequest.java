/*
 * Overrides only buildUrl of UserInfoRequest. The URL carries the service, its access token, the
 * API token and from, all read from fields that are set before the request runs.
 */
package flipboard.service;

/**
 * Creates a flipboard account from another service's sign-in: the service name, its access
 * token and, where the service hands one out, an API token.
 */
class SsoCreateAccountRequest extends UserInfoRequest {
    String service;
    String token;
    String apiToken;
    String from;

    SsoCreateAccountRequest(Flap flap, User user) {
        super(flap, user);
    }

    @Override
    protected final String buildUrl() {
        return flap.buildUrl("/v1/flipboard/createWithSSOWithToken", this.user, "service", service, "access_token", token,
                "api_token", apiToken, "from", from);
    }
}
