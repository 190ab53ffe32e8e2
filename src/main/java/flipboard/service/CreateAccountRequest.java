package flipboard.service;

/**
 * The fields are set directly by the caller before execute(); each one becomes a query parameter
 * of the create call.
 */
public final class CreateAccountRequest extends UserInfoRequest {
    String email;
    final Flap flap;
    String from;
    String image;
    String password;
    String realName;

    CreateAccountRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    @Override // flipboard.service.UserInfoRequest
    protected final String buildUrl() {
        // The password is sent as a URL parameter, like the other fields.
        return this.flap.buildUrl("/v1/flipboard/create", this.user, "password", this.password, "email", this.email, "realName", this.realName, "image", this.image, "from", this.from);
    }
}
