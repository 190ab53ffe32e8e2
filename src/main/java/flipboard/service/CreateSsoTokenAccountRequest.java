/*
 * Builds the URL for creating an account from a single sign-on access token. The service is fixed
 * to "facebook", followed by access_token and from. UserInfoRequest sends the request and reports
 * the result.
 */
package flipboard.service;

public final class CreateSsoTokenAccountRequest extends UserInfoRequest {
    String accessToken;
    final Flap flap;
    String from;

    CreateSsoTokenAccountRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    @Override // flipboard.service.UserInfoRequest
    protected final String buildUrl() {
        return this.flap.buildUrl("/v1/flipboard/createWithSSOWithToken", this.user, "service", "facebook", "access_token", this.accessToken, "from", this.from);
    }
}
