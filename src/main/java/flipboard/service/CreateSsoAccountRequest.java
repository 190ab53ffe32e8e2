/*
 * Builds the URL for creating an account through single sign-on. The service is fixed to
 * "facebook", followed by the serviceId and from fields. UserInfoRequest sends the request and
 * reports the result.
 */
package flipboard.service;

public final class CreateSsoAccountRequest extends UserInfoRequest {
    final Flap flap;
    String from;
    String serviceId;

    CreateSsoAccountRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    @Override // flipboard.service.UserInfoRequest
    protected final String buildUrl() {
        return this.flap.buildUrl("/v1/flipboard/createWithSSO", this.user, "service", "facebook", "serviceId", this.serviceId, "from", this.from);
    }
}
