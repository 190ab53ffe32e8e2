/*
 * Sends a login request to Flap. login stores the username, password and callback, then starts the
 * request with execute(). buildUrl puts the username in the query string under a key chosen by the
 * service config, and buildBody sends the password as a form body.
 */
package flipboard.service;

import flipboard.model.ConfigService;
import flipboard.toolbox.UrlUtil;

public final class LoginTask extends FlapRequest {
    ConfigService config;
    String username;
    String password;
    final Flap flap;

    public LoginTask(Flap flap, User user, ConfigService config) {
        super(flap, user);
        this.flap = flap;
        this.config = config;
    }

    public final LoginTask login(String username, String password, UserInfoCallback callback) {
        this.callback = callback;
        this.username = username;
        this.password = password;
        execute();
        return this;
    }

    @Override
    protected final String buildUrl() {
        String usernameKey;
        // A configured key name is URL-encoded; without one the username is sent under "username".
        if (this.config.authenticationUserNameKey != null) {
            usernameKey = UrlUtil.encode(this.config.authenticationUserNameKey);
        } else {
            usernameKey = "username";
        }

        // A configured endpoint replaces the default xauthLogin path, and then no loginService
        // parameter is sent.
        if (this.config.authenticationEndPoint != null) {
            return this.flap.buildUrl("/" + this.config.authenticationEndPoint,
                    this.user, usernameKey, username);
        } else {
            return this.flap.buildUrl("/v1/users/xauthLogin", this.user, usernameKey, username,
                    "loginService", this.config.id);
        }
    }

    @Override
    protected final String buildBody() {
        // The password travels only in the body, URL-encoded as a single form field.
        return "password=" + UrlUtil.encode(password);
    }
}
