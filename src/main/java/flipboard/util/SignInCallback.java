/*
 * Receives sign-in outcomes from GooglePlusSignInClient: connection progress, a token with its
 * scope type, or error text.
 */
package flipboard.util;

public interface SignInCallback {
    public void onTokenReceived(int authScopeType, String token);

    public void onError(String errorText);

    public void onConnecting();
}
