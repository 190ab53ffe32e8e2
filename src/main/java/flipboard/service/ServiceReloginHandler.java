package flipboard.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import flipboard.activities.FacebookAuthenticateFragment;
import flipboard.activities.FacebookAuthenticateFragment$FragmentAction;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.model.FLObject;

/** Represents the process of re-logging into a service. */
public abstract class ServiceReloginHandler implements ApiCallback<FLObject> {
    /** Returns the activity that should be used to display the login UI. */
    public abstract FlipboardActivity getActivity();


    /** Brings up the re-login UI for the given service.
     * @param service the id of the service to re-login to. */
    public void reloginToService(final String service, final String reason) {
        FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FlipboardActivity activity = getActivity();
                // Nothing is shown if the activity is gone or paused, and the relogin request is
                // dropped.
                if (activity != null && activity.resumed) {
                    Fragment fragment = getServiceFragment(service, reason);
                    if (fragment != null) {
                        // This adds the fragment over the whole content view and commits it.
                        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
                    } else {
                        // Services with no dedicated fragment fall back to the generic login
                        // activity.
                        Intent intent = new Intent(activity, ServiceLoginActivity.class);
                        intent.putExtra("service", service);
                        intent.putExtra("extra_content_discovery_from_source", "usageSocialLoginOriginRelogin");
                        activity.startActivity(intent);
                    }
                }
            }
        });
    }

    /** Returns an appropriate fragment for re-logging into the given service. May return null if not supported. */
    final Fragment getServiceFragment(String service, String reason) {
        Fragment fragment = null;
        if ("facebook".equals(service)) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("fragmentAction",
                    FacebookAuthenticateFragment$FragmentAction.RELOGIN_TO_FACEBOOK_SERVICE);
            bundle.putSerializable("errorMessage", reason);
            fragment = new FacebookAuthenticateFragment();
            fragment.setArguments(bundle);
            FacebookAuthenticateFragment facebookFragment = (FacebookAuthenticateFragment) fragment;
            // The fragment reports back to this handler, and it receives the reason through both
            // the arguments and the field.
            facebookFragment.reloginHandler = this;
            facebookFragment.errorMessage = reason;
        }
        return fragment;
    }
}
