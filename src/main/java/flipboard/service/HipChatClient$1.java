/*
 * Reads the token from the manager's preferences on every request, so a token changed in the
 * settings applies to the next call. It sends the token with the Bearer scheme.
 */
package flipboard.service;

import retrofit.RequestInterceptor;

/**
 * Signs the chat service's requests with the access token kept in the settings under
 * "hipchat_auth_token"; without one the request goes out unsigned and the service refuses it.
 */
public final class HipChatClient$1 implements RequestInterceptor {
    @Override
    public final void intercept(RequestInterceptor.RequestFacade request) {
        String token = FlipboardManager.sharedInstance.prefs.getString("hipchat_auth_token", null);
        if (token != null) {
            request.addHeader("Authorization", "Bearer " + token);
        }
    }
}
