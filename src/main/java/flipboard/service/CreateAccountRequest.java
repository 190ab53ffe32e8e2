package flipboard.service;

import flipboard.toolbox.UrlUtil;

/**
 * The fields are set directly by the caller before execute(); each one but the password becomes a
 * query parameter of the create call.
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
        return this.flap.buildUrl("/v1/flipboard/create", this.user, "email", this.email, "realName", this.realName, "image", this.image, "from", this.from);
    }

    @Override // flipboard.service.UserInfoRequest
    protected final String buildBody() {
        // The password is posted, never carried in the URL.
        return "password=" + UrlUtil.encode(this.password);
    }
}
