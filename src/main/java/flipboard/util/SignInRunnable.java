/*
 * Wraps GooglePlusSignInClient.fetchToken in a Runnable so that onConnected can queue the token
 * request on FlipboardManager.runInBackground.
 */
package flipboard.util;

final class SignInRunnable implements Runnable {
    final GooglePlusSignInClient owner;

    SignInRunnable(GooglePlusSignInClient owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Fetch the token and/or error
        owner.fetchToken();
    }
}
