/*
 * A Runnable that only calls fetchToken on the stored activity's googleSsoHelper, and keeps that
 * activity referenced until it runs.
 */
package flipboard.activities;

/**
 * After Google sign-in was granted (request 7737), fetches the token off the UI thread; the client
 * hands it to onTokenReceived.
 */
final class ServiceLoginActivity$3 implements Runnable {
    final ServiceLoginActivity activity;

    ServiceLoginActivity$3(ServiceLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.googleSsoHelper.fetchToken();
    }
}
