/*
 * Drives a Facebook sign-in from its arguments and from the public fields the host sets before the
 * fragment is created, reporting the outcome through onSessionClosed. onCreate reads the arguments
 * and may call login, which logs and closes at once, so the host's listener and relogin handler
 * must be set beforehand.
 */
package flipboard.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import flipboard.service.ServiceReloginHandler;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.util.Log;

/**
 * Invisible fragment that runs a Facebook sign-in for its activity. Arguments: "fragmentAction"
 * (FacebookAuthenticateFragment$FragmentAction), "openNewSessionOnCreate",
 * "startSectionAfterSuccess", "invteString" and "errorMessage".
 * <p>
 * No Facebook SDK is part of this build, so a sign-in never yields a session: it ends as
 * cancelled. The listener hears it; an activity that exists only to add the account closes with
 * RESULT_CANCELED, and a relogin is reported to its handler as failed.
 */
public class FacebookAuthenticateFragment extends Fragment {
    static final Log log = Log.getLog("facebook");

    public FacebookAuthListener authListener;
    public LoginActivity.LoginInitFrom initFrom;
    public UsageEvent$EventCategory eventCategory;
    public ServiceReloginHandler reloginHandler;
    public String errorMessage;
    FacebookAuthenticateFragment$FragmentAction action;
    boolean startSectionAfterSuccess;
    String inviteString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            action = (FacebookAuthenticateFragment$FragmentAction) args.getSerializable("fragmentAction");
            startSectionAfterSuccess = args.getBoolean("startSectionAfterSuccess", true);
            inviteString = args.getString("invteString");
            // A message set on the field before onCreate takes precedence over the argument.
            if (errorMessage == null) {
                errorMessage = args.getString("errorMessage");
            }
        }
        // Starting only when savedInstanceState is null keeps a recreated fragment from signing in
        // again. A relogin starts even without the openNewSessionOnCreate flag.
        if (savedInstanceState == null && args != null
                && (args.getBoolean("openNewSessionOnCreate", false) || action == FacebookAuthenticateFragment$FragmentAction.RELOGIN_TO_FACEBOOK_SERVICE)) {
            login();
        }
    }

    /**
     * Starts the sign-in; without the Facebook SDK it ends at once as cancelled.
     */
    public void login() {
        log.info("Facebook sign-in is not available in this build (%s)", action);
        onSessionClosed();
    }

    /**
     * The listener always hears first, then the action decides: relogin reports failure and
     * removes the fragment, add-to-account closes the host, and create-account or a null action
     * does nothing more.
     */
    final void onSessionClosed() {
        if (authListener != null) {
            authListener.onAuthCancelled();
        }
        Activity activity = getActivity();
        if (action == FacebookAuthenticateFragment$FragmentAction.RELOGIN_TO_FACEBOOK_SERVICE) {
            if (reloginHandler != null) {
                reloginHandler.notifyFailure(errorMessage);
            }
            removeSelf();
        } else if (action == FacebookAuthenticateFragment$FragmentAction.ADD_TO_EXISTING_ACCOUNT && activity != null) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
    }

    private void removeSelf() {
        if (isAdded() && getFragmentManager() != null) {
            // commitAllowingStateLoss lets the removal run even after the host has saved its
            // state, where commit would throw.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
