/*
 * UserInfoRequest that signs in through an endpoint the caller chooses. login stores the token,
 * service, token secret and endpoint, wraps the result callback in a UserInfoCallback and
 * executes. buildUrl turns the stored values into the request URL.
 */
package flipboard.service;

import flipboard.model.UserInfo;

/**
 * Signs in with a token another service issued. The UserInfo of the signed-in user, or the
 * server's error message, goes to the given callback.
 */
public final class LoginRequest extends UserInfoRequest {
    private String endpoint;
    private String token;
    private String service;
    private String tokenSecret;

    LoginRequest(Flap flap, User user) {
        super(flap, user);
    }

    public final LoginRequest login(String token, String service, String tokenSecret, String endpoint, final ResultCallback2<UserInfo> resultCallback) {
        this.token = token;
        this.service = service;
        this.tokenSecret = tokenSecret;
        this.endpoint = endpoint;
        // The wrapper drops the error code and passes only the message to notifyFailure.
        this.callback = new UserInfoCallback() {
            @Override
            public void notifySuccess(UserInfo userInfo) {
                resultCallback.notifySuccess(userInfo);
            }

            @Override
            public void notifyError(int errorCode, String message) {
                resultCallback.notifyFailure(message);
            }
        };
        // The fields and callback are set before execute starts the request that reads them.
        execute();
        return this;
    }

    @Override
    protected final String buildUrl() {
        // endpoint is used as the path, so login must have stored it before this runs. Example:
        // endpoint /x with token t and service s gives /x with token=t, service=s and tokenSecret.
        return flap.buildUrl(endpoint, this.user, "token", token, "service", service, "tokenSecret", tokenSecret);
    }
}
