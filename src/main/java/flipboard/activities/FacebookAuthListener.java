/*
 * Implemented by whoever hosts a FacebookAuthenticateFragment; the fragment calls it first in
 * onSessionClosed.
 */
package flipboard.activities;

/**
 * Told when a Facebook sign-in ends without a session.
 */
public interface FacebookAuthListener {
    void onAuthCancelled();
}
