/*
 * Signs in with Google Plus and obtains an OAuth token for one of three scope sets chosen by
 * authScopeType. connect() starts the GoogleApiClient. On success onConnected reports onConnecting
 * and queues fetchToken through SignInRunnable on FlipboardManager.runInBackground, and fetchToken
 * reports a token or an error text through SignInCallback. A failed connection starts Google's
 * resolution activity with request code 9000 and keeps the ConnectionResult, so the next connect()
 * retries that resolution. After a token arrives, the default account is cleared and the client
 * disconnected.
 */
package flipboard.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;

import flipboard.app.R;
import flipboard.service.FlipboardManager;

import java.io.IOException;

/**
 *  Class that handles the Google Plus Sign-in
 */
public final class GooglePlusSignInClient implements com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener {

    private Log log = Log.getLog("GooglePlusSignInClient");

    private com.google.android.gms.common.api.GoogleApiClient apiClient;

    private Context context;

    /**
     * The values 1, 2 and 3 select the scopes both in the constructor and in fetchToken; any other
     * value leaves apiClient null and makes fetchToken throw.
     */
    private int authScopeType;

    private SignInCallback callbacks;

    private com.google.android.gms.common.ConnectionResult connectionResult;

    /**
     * Counts reconnects after a resolution intent failed to start. It is checked before
     * incrementing, so the values 0 to 3 allow four retries, and the fifth failure reports
     * onError.
     */
    int retryCount = 0;

    /**
     * Incremented before every getToken and reset to 0 on success; attempts 1 to 3 may launch the
     * recovery screen, and a fourth UserRecoverableAuthException in a row reports an error.
     */
    int tokenRetryCount = 0;

    public GooglePlusSignInClient(Context context, int authScopeType, SignInCallback callbacks) {
        this.context = context;
        this.callbacks = callbacks;
        this.authScopeType = authScopeType;
        // Type 1 asks for the profile scope only, type 3 for the login scope only, and type 2 for
        // both.
        switch (authScopeType) {
            case 1:
                apiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(context, this, this)
                        .addApiOrScope(com.google.android.gms.plus.Plus.API)
                        .addApiOrScope(com.google.android.gms.plus.Plus.SCOPE_PLUS_PROFILE)
                        .build();
                break;
            case 2:
                apiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(context, this, this)
                        .addApiOrScope(com.google.android.gms.plus.Plus.API)
                        .addApiOrScope(com.google.android.gms.plus.Plus.SCOPE_PLUS_LOGIN)
                        .addApiOrScope(com.google.android.gms.plus.Plus.SCOPE_PLUS_PROFILE)
                        .build();
                break;
            case 3:
                apiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(context, this, this)
                        .addApiOrScope(com.google.android.gms.plus.Plus.API)
                        .addApiOrScope(com.google.android.gms.plus.Plus.SCOPE_PLUS_LOGIN)
                        .build();
                break;
        }
    }

    public final void connect() {
        // Does nothing when authScopeType matched no case in the constructor and apiClient is
        // still null.
        if (apiClient != null) {
            // A result kept from the failure callback takes precedence over apiClient.connect(). context
            // must be an Activity on that path, and a SendIntentException clears the result and
            // falls back to apiClient.connect().
            if (connectionResult == null) {
                apiClient.connect();
            } else {
                try {
                    connectionResult.startResolutionForResult((Activity) context, 9000);
                } catch (IntentSender.SendIntentException e) {
                    connectionResult = null;
                    apiClient.connect();
                }
            }
        }
    }

    /**
     * Drops any stored failure result, so the next connect() calls apiClient.connect(), and starts
     * a connection when the client is not connected.
     */
    public final void disconnect() {
        connectionResult = null;
        if (!apiClient.isConnected()) apiClient.connect();
    }

    @Override
    public final void onConnectionFailed(com.google.android.gms.common.ConnectionResult result) {
        // Only results with a resolution start an activity; a result without one is stored below
        // with no callback made.
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult((Activity) context, 9000);
            } catch (IntentSender.SendIntentException e) {
                // Trace: retryCount 0, 1, 2 and 3 each allow a reconnect, and the next
                // SendIntentException after that reports the connect error.
                if (retryCount <= 3) {
                    retryCount ++;
                    apiClient.connect();
                } else {
                    String errorText = context.getResources().getString(R.string.google_sign_in_plus_client_connect_error);
                    callbacks.onError(errorText);
                }
            }
        }
        // Stored even after an error, so the next connect() goes through this result instead of
        // apiClient.connect().
        connectionResult = result;
    }

    @Override
    public final void onConnected(Bundle bundle) {
        // onConnecting is reported before the token fetch is queued.
        callbacks.onConnecting();
        StringBuffer message_out = new StringBuffer();
        if (com.google.android.gms.plus.Plus.PeopleApi.getCurrentPerson(apiClient) != null) {
            message_out.append(com.google.android.gms.plus.Plus.PeopleApi.getCurrentPerson(apiClient).getDisplayName());
        }
        // GoogleAuthUtil.getToken must not run on the main thread, so fetchToken is handed to
        // runInBackground instead of running in this callback.
        FlipboardManager.sharedInstance.runInBackground("GooglePlusSignInClient:onConnected", new SignInRunnable(this));
    }

    @Override
    public final void onConnectionSuspended(int i) {

    }

    public final void fetchToken() {
        String token = null;
        StringBuffer sb = new StringBuffer();
        // Type 1 uses this plain oauth2: scope list; types 2 and 3 append their scopes to the
        // server client-id form built in sb_all.
        sb.append("oauth2:profile");
        sb.append(" ").append("https://www.googleapis.com/auth/plus.profile.emails.read");

        StringBuffer sb_all = new StringBuffer();
        sb_all.append("oauth2:server:client_id:");
        sb_all.append("YOUR_CLIENT_ID.apps.googleusercontent.com");
        sb_all.append(":api_scope:");

        String scope;
        switch(authScopeType) {
            case 1:
                scope = sb.toString();
                break;
            case 2:
                sb_all.append("https://www.googleapis.com/auth/plus.login");
                sb_all.append(" ").append("profile");
                sb_all.append(" ").append("https://www.googleapis.com/auth/plus.stream.read");
                sb_all.append(" ").append("https://www.googleapis.com/auth/plus.stream.write");
                sb_all.append(" ").append("https://www.googleapis.com/auth/plus.circles.read");
                sb_all.append(" ").append("https://www.googleapis.com/auth/plus.stream.write");
                sb_all.append(" ").append("https://www.googleapis.com/auth/plus.circles.write");
                scope = sb_all.toString();
                break;
            case 3:
                sb_all.append("https://www.googleapis.com/auth/plus.login");
                sb_all.append(" ").append("https://gdata.youtube.com");
                scope = sb_all.toString();
                break;
            default:
                String message = "The Google Sign-in authScopeType " + authScopeType + " is NOT supported";
                throw new RuntimeException(message);
        }

        try {
            tokenRetryCount ++;
            token = com.google.android.gms.auth.GoogleAuthUtil.getToken(context, com.google.android.gms.plus.Plus.AccountApi.getAccountName(apiClient), scope);
            // The token goes to the callback first. Then the stored failure result is dropped, and
            // the default account is cleared and the client disconnected, so the next sign-in
            // starts from a fresh connection.
            callbacks.onTokenReceived(authScopeType, token);
            connectionResult = null;
            if (apiClient.isConnected()) {
                com.google.android.gms.plus.Plus.AccountApi.clearDefaultAccount(apiClient);
                apiClient.disconnect();
            }
            tokenRetryCount = 0;
        } catch (final GooglePlayServicesAvailabilityException playEx) {
            StringBuilder errorMessage = new StringBuilder();
            errorMessage.append("Google Plus ").append("GooglePlayServicesAvailabilityException ").append(com.google.android.gms.plus.Plus.AccountApi.getAccountName(apiClient));
            // context must be an Activity for this call and for the recovery intent below. The
            // token is fetched in the background, so the dialog is shown on the UI thread.
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    com.google.android.gms.common.GooglePlayServicesUtil.getErrorDialog(
                            playEx.getConnectionStatusCode(),
                            (Activity) context).show();
                }
            });
        } catch (IOException transientEx) {
            StringBuilder errorMessage = new StringBuilder();
            errorMessage.append("Google Plus ").append("IOException ").append(com.google.android.gms.plus.Plus.AccountApi.getAccountName(apiClient));
            // An IOException is reported as a temporary error, with no retry here.
            String errorText = context.getResources().getString(R.string.google_sign_in_temporary_error_try_again);
            callbacks.onError(errorText);
        } catch (UserRecoverableAuthException e) {
            StringBuilder errorMessage = new StringBuilder();
            errorMessage.append("Google Plus ").append("UserRecoverableAuthException ").append(com.google.android.gms.plus.Plus.AccountApi.getAccountName(apiClient));
            errorMessage.append(",  Message is ").append(e.toString());
            log.error(errorMessage.toString());
            // Request code 7737 lets the Activity's onActivityResult recognise the recovery
            // screen's result.
            if (tokenRetryCount <= 3) {
                ((Activity)context).startActivityForResult(e.mIntent != null ? new Intent(e.mIntent) : null, 7737);
            } else {
                String errorText = context.getResources().getString(R.string.google_sign_in_error_aborted);
                callbacks.onError(errorText);
            }
        } catch (GoogleAuthException authEx) {
            StringBuilder errorMessage = new StringBuilder();
            errorMessage.append("Google Plus ").append("GoogleAuthException ").append(com.google.android.gms.plus.Plus.AccountApi.getAccountName(apiClient));
            errorMessage.append(",  Message is ").append(authEx.toString());
            log.error(errorMessage.toString());
            String errorText = context.getResources().getString(R.string.google_sign_in_error_authentication_failed);
            callbacks.onError(errorText);
        } catch (Exception e) {
            // Any other exception is printed and reported as an aborted sign-in.
            e.printStackTrace();
            String errorText = context.getResources().getString(R.string.google_sign_in_error_aborted);
            callbacks.onError(errorText);
        }
    }

    /**
     * Removes a token from Google's local token cache so that a later getToken fetches a fresh
     * one; failures are only logged.
     */
    public final void clearToken(String token) {
        try {
            com.google.android.gms.auth.GoogleAuthUtil.clearToken(context, token);
        } catch (IOException | GoogleAuthException e) {
            log.error("Failed to clear Google Plus token %s", e.getMessage());
        }
    }
}
