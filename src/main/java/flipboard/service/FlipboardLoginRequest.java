package flipboard.service;

import flipboard.toolbox.UrlUtil;

/**
 * Signs in to a flipboard account with user name and password. forceRegister asks the server to
 * register this device for the account even when another user was signed in on it.
 */
final class FlipboardLoginRequest extends UserInfoRequest {
    private String username;
    private String password;
    private boolean forceRegister;

    FlipboardLoginRequest(Flap flap, User user) {
        super(flap, user);
    }

    public final FlipboardLoginRequest login(String username, String password, boolean forceRegister, UserInfoCallback callback) {
        this.username = username;
        this.password = password;
        this.forceRegister = forceRegister;
        this.callback = callback;
        execute();
        return this;
    }

    @Override
    protected final String buildUrl() {
        return flap.buildUrl("/v1/flipboard/login", this.user, "username", username, forceRegister, "forceRegister", true);
    }

    @Override
    protected final String buildBody() {
        return "password=" + UrlUtil.encode(password);
    }
}
