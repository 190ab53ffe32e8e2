/*
 * Shows a code field, prefilled from a link's token when one is given, and sends the trimmed code
 * to the server on OK. The reply is handled on the main thread. Success shows a confirmation
 * banner on the host screen and finishes it; a rejected reply is routed to the error path, which
 * logs and shows a login error banner. Both callbacks look up the host first, because the fragment
 * may be detached by the time the reply arrives.
 */
package flipboard.activities;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.model.FlapObjectResult;
import flipboard.service.FlapService;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Signs a web browser in with the user's account: the authorization code the web page shows (or
 * the "token" of a flipboard://authorize link, argument "extra_token_uri") is sent to the server,
 * which then lets that browser in.
 */
public class FlipboardAuthenticatorFragment extends BaseFragment {
    /**
     * The code field, read when the button is clicked.
     */
    EditText codeView;

    /**
     * True when the server config turns the feature on and the user has an account to lend.
     */
    public static boolean isAuthorizationCodeCaptureEnabled() {
        FlipboardManager manager = FlipboardManager.sharedInstance;
        // Both the config switch and a linked "flipboard" account are required.
        return manager.getConfigSetting().EnableAuthorizationCodeCapture && manager.currentUser.hasAccount("flipboard");
    }

    public static FlipboardAuthenticatorFragment newInstance(Uri tokenUri) {
        FlipboardAuthenticatorFragment fragment = new FlipboardAuthenticatorFragment();
        Bundle args = new Bundle();
        args.putParcelable("extra_token_uri", tokenUri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.flipboard_authenticator, container, false);
        codeView = (EditText) view.findViewById(R.id.authenticator_code);
        // Arguments are absent when the fragment was built without newInstance, and then nothing
        // is prefilled.
        Uri tokenUri = getArguments() != null ? (Uri) getArguments().getParcelable("extra_token_uri") : null;
        // Prefilled only on first creation and only if the link carries a token parameter, so a
        // recreated view keeps the field's restored text.
        if (savedInstanceState == null && tokenUri != null && tokenUri.getQueryParameter("token") != null) {
            codeView.setText(tokenUri.getQueryParameter("token"));
        }
        TextView button = (TextView) view.findViewById(R.id.authenticator_button);
        button.setText(R.string.ok_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authorize(codeView.getText().toString().trim());
            }
        });
        return view;
    }

    final void authorize(String token) {
        // An empty code sends nothing and shows nothing.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        FlapService.getFlapNetwork().authorizeToken(token).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<FlapObjectResult>() {
            @Override
            public void onNext(FlapObjectResult result) {
                FlipboardActivity activity = (FlipboardActivity) getActivity();
                // The reply can come after the fragment has left its screen; then there is nowhere
                // to show the result.
                if (activity == null) {
                    return;
                }
                if (result.success) {
                    activity.getMessageBanner().showWithIcon(R.drawable.progress_check, getString(R.string.authorize_web_login));
                    activity.finish();
                } else {
                    // A rejected reply takes the same path as a network failure.
                    onError(new IllegalStateException(result.errormessage));
                }
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.mainLog.warn("%-E", e);
                FlipboardActivity activity = (FlipboardActivity) getActivity();
                if (activity != null) {
                    activity.getMessageBanner().showWithIcon(R.drawable.progress_fail, getString(R.string.generic_login_err_msg));
                }
            }
        });
    }
}
