/*
 * Signs the current user into one external service and then adds that service's section to their
 * account. onCreate reads the service name and flags from the intent and picks a path: the
 * Facebook app fragment when that app is installed, Google Play services sign-in for googleplus
 * and youtube, a native username and password form when the service config says native, or
 * otherwise a web view loading the server's login URL. Every successful path, whether from
 * LoginTask, the web view's JSON callback or a Google token, ends in completeLogin. completeLogin
 * hands off to addServiceSection, whose listener opens the section and finishes the activity.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.EditText;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLWebViewNoScale;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.ConfigService;
import flipboard.model.UserInfo;
import flipboard.service.DialogHelper;
import flipboard.service.FlipboardManager;
import flipboard.service.LoginTask;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.toolbox.ViewUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.util.FlipboardUtil;
import flipboard.util.GooglePlusSignInClient;
import flipboard.util.HelpshiftHelper;
import flipboard.util.Log;
import flipboard.util.SignInCallback;

/**
 * Activity that performs a service login with Flipboard. Depending on the
 * service config it either shows the service's web login page or a native
 * form that gathers a username and password.
 */
public class ServiceLoginActivity extends FlipboardActivity implements TextWatcher, SignInCallback {
    /**
     * Required; onCreate finishes the activity when it is missing. It also serves as the usage
     * event target and matches sections in completeLogin.
     */
    String service;
    /**
     * When set, the web login URL also carries subscribe=true.
     */
    boolean subscribe;
    /**
     * Defaults to true; when false, the activity finishes after login without launching the
     * section.
     */
    boolean viewSectionAfterSuccess;
    String contentDiscoveryFromSource;
    /**
     * Appended to the web login URL as a token query parameter when present.
     */
    private String queryParameterToken;
    private EditText usernameView;
    private EditText passwordView;
    private Button loginButton;
    /**
     * Null on every path except the web login, and onBackPressed relies on that to decide whether
     * to walk back through web history.
     */
    FLWebViewNoScale webView;
    /**
     * Set by the addServiceSection listener before openSectionAndFinish reads it.
     */
    Section section;

    /**
     * Looked up in onCreate, and read again by applyLoginPageSize for the tablet dialog size.
     */
    private ConfigService serviceConfig;

    public static Log log = Log.getLog("servicelogin");

    /**
     * Uptime of the last back press accepted for web navigation, used by the 400 ms double-press
     * guard.
     */
    private long lastBackPressedTime;

    /**
     * Created lazily by startGoogleSignIn and reused afterwards; it stays null unless a Google
     * path has started.
     */
    GooglePlusSignInClient googleSsoHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The superclass may already have finished the activity, in which case no setup is done.
        if (isFinishing()) {
            return;
        }
        Intent intent = getIntent();
        this.service = intent.getStringExtra("service");
        this.subscribe = intent.getBooleanExtra("subscribe", false);
        this.viewSectionAfterSuccess = intent.getBooleanExtra("viewSectionAfterSuccess", true);
        this.contentDiscoveryFromSource = intent.getStringExtra("extra_content_discovery_from_source");
        this.queryParameterToken = intent.getStringExtra("extra_query_parameter_token");

        if (service == null) {
            Log.mainLog.error("missing service for LoginActivity");
            finish();
            return;
        }

        this.serviceConfig = manager.getConfigService(String.valueOf(service));
        // Without a config for the service, there is nothing to render, so the activity closes.
        if (serviceConfig == null) {
            Log.mainLog.warning("No service config in LoginActivity for service=%s", service);
            finish();
            return;
        }

        if ("facebook".equals(service)) {
            // If the app is not installed, fragment stays null and the flow falls through to the
            // Google, native and web paths below.
            Fragment fragment = null;
            // use the Facebook app when it is installed
            if (service.equals("facebook") && ViewUtil.isPackageInstalled(ServiceLoginActivity.this, "com.facebook.katana")) {
                fragment = new FacebookAuthenticateFragment();
                // The fragment adds the account to the existing user and opens the section itself
                // when viewSectionAfterSuccess is set.
                Bundle fAuthArgs = new Bundle();
                fAuthArgs.putSerializable("fragmentAction", FacebookAuthenticateFragment$FragmentAction.ADD_TO_EXISTING_ACCOUNT);
                fAuthArgs.putBoolean("openNewSessionOnCreate", true);
                fAuthArgs.putBoolean("startSectionAfterSuccess", viewSectionAfterSuccess);
                fragment.setArguments(fAuthArgs);
            }
            if (fragment != null) {
                // The fragment takes over the whole content area, and the activity returns without
                // building any other UI.
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
                getSupportFragmentManager().beginTransaction().remove(fragment);
                return;
            }
        }

        // 0 is the success result of isGooglePlayServicesAvailable; without Play services, these
        // two services fall through to the native or web login.
        if (("googleplus".equals(service) || "youtube".equals(service))
                && com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.getApplicationContext()) == 0) {
            if ("googleplus".equals(service)) {
                // The scope types 2 and 3 are the ones onTokenReceived maps back to googleplus and
                // youtube.
                startGoogleSignIn(2);
            } else if ("youtube".equals(service)) {
                startGoogleSignIn(3);
            }
            return;
        }

        // Only an authenticationMode of exactly native selects the form; a null mode means web
        // login.
        boolean supportsNativeLogin = serviceConfig.authenticationMode != null && serviceConfig.authenticationMode.equals("native");
        if (supportsNativeLogin) {
            setContentView(R.layout.service_login_native);

            FLToolbar toolbar = (FLToolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(serviceConfig.getName());
            setSupportActionBar(toolbar);

            usernameView = (EditText) findViewById(R.id.username);
            usernameView.addTextChangedListener(ServiceLoginActivity.this);
            passwordView = (EditText) findViewById(R.id.password);
            passwordView.addTextChangedListener(ServiceLoginActivity.this);
            // Keeps the keyboard open so the user can type into the form straight away.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            loginButton = (Button) findViewById(R.id.login_button);
            // The config travels on the button tag so onNativeSubmitClicked can read it from the
            // clicked view.
            loginButton.setTag(serviceConfig);
        } else {
            // Tablets get a dialog-style layout sized by applyLoginPageSize, while phones fill the
            // screen.
            int webViewLayoutId = FlipboardApplication.instance.tablet ? R.layout.service_login_web_dialog : R.layout.service_login_web;
            setContentView(webViewLayoutId);
            if (!FlipboardApplication.instance.tablet) {
                getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                applyLoginPageSize();
            }
            initiateNontouchDevice = false;

            User user = manager.currentUser;
            String urlPath = "/v1/users/services";
            String url;
            if (subscribe) {
                url = manager.getFlap().buildUrl(urlPath, user, "loginService", service, "subscribe", true);
            } else {
                url = manager.getFlap().buildUrl(urlPath, user, "loginService", service);
            }

            if (queryParameterToken != null) {
                // The token is joined with & when the built URL already has a query string and
                // with ? otherwise; for example, a URL ending in loginService=x gets &token=t
                // appended.
                if (url.contains("?")) {
                    url = Format.format("%s&token=%s", url, queryParameterToken);
                } else {
                    url = Format.format("%s?token=%s", url, queryParameterToken);
                }
            }

            webView = (FLWebViewNoScale) findViewById(R.id.web_view);

            // don't let the web view keep passwords, form data or cached pages
            WebSettings settings = webView.getSettings();
            settings.setSavePassword(false);
            settings.setSaveFormData(false);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setAppCacheEnabled(false);

            // The regex puts Mobile in front of every Safari not already preceded by it. A desktop
            // agent ending in Safari/537.36 becomes Mobile Safari/537.36, and an agent already
            // saying Mobile Safari is left unchanged.
            if (FlipboardManager.sharedInstance.getConfigSetting().ModifyUserAgentForTabletServiceLogin) {
                String userAgentString = settings.getUserAgentString();
                if (userAgentString != null) {
                    userAgentString = userAgentString.replaceAll("(?<!Mobile )Safari", "Mobile Safari");
                    settings.setUserAgentString(userAgentString);
                }
            }

            // start the login page without any stored cookies
            CookieSyncManager.createInstance(this);
            // Clears every stored cookie so the login page starts with no earlier session, then
            // keeps cookies on for the login itself.
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.setAcceptCookie(true);

            final long startTime = System.currentTimeMillis();
            FlipboardManager.sharedInstance.currentUser.getAccount(service);
            // The client uses the current user to build the nytimes callback URL and checks
            // resumed on every navigation.
            webView.setWebViewClient(new ServiceLoginActivity$2(this, this, user));
            // Shown before the first load; the web view client closes the loading dialog whenever
            // a page finishes.
            DialogHelper.showLoading(this, service, "web");
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // If the screen is turned off while this activity is pausing, the login is abandoned by
        // finishing the activity.
        if (!pm.isScreenOn()) {
            finish();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Registered on both fields only in native mode, so these views are always set when this
        // runs.
        Editable username = usernameView.getText();
        Editable password = passwordView.getText();

        // Enabled only when both fields hold at least one character; for example, a filled
        // username with an empty password leaves the button disabled.
        loginButton.setEnabled(username != null && username.length() > 0 && password != null && password.length() > 0);
    }

    /**
     * Click handler for the native form's login button; the view must be the button, whose tag
     * holds the ConfigService set in onCreate.
     */
    public void onNativeSubmitClicked(View view) {
        final long startTime = System.currentTimeMillis();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        String username = usernameView.getText().toString();
        String password = passwordView.getText().toString();
        ConfigService serviceConfig = (ConfigService) view.getTag();

        // The success Runnable of the LoginTask callback dismisses this authenticating dialog.
        DialogHelper.showAuthenticating(this, "native", service);
        new LoginTask(manager.getFlap(), manager.currentUser, serviceConfig).login(username, password, new ServiceLoginActivity$1(this, this));
    }

    public void onHelpClicked(View v) {
        HelpshiftHelper.openHelp(this, null);
    }

    /**
     * Sizes the tablet web dialog from dp values in the service config. Nothing changes unless a
     * portrait width or height is positive. Otherwise, the portrait or landscape pair is chosen by
     * the current orientation, each 0 dimension becomes WRAP_CONTENT, and each other value is
     * converted from dp to pixels; for example, 600 dp at density 2.0 gives 1200 px.
     */
    private void applyLoginPageSize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        if (serviceConfig.loginPageTabletPortraitWidth > 0 || serviceConfig.loginPageTabletPortraitHeight > 0) {
            int width;
            int height;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                width = serviceConfig.loginPageTabletPortraitWidth;
                height = serviceConfig.loginPageTabletPortraitHeight;
            } else {
                width = serviceConfig.loginPageTabletLandscapeWidth;
                height = serviceConfig.loginPageTabletLandscapeHeight;
            }

            // Assumes the web view is the first child of the content root, and its layout params
            // are changed in place.
            ViewGroup root = (ViewGroup) getContentView();
            if (root != null) {
                View webView = root.getChildAt(0);
                if (webView != null) {
                    ViewGroup.LayoutParams lp = webView.getLayoutParams();
                    if (width == 0) {
                        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else {
                        lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, metrics);
                    }

                    if (height == 0) {
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else {
                        lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, metrics);
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the size for the new orientation, so a rotated tablet switches between the
        // portrait and landscape config values.
        applyLoginPageSize();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 7737: Google SSO request
        if (requestCode == 7737 && resultCode == RESULT_OK) {
            if (googleSsoHelper != null) {
                FlipboardManager.sharedInstance.runInBackground("ServiceLoginActivity:onActivityResult:REQUEST_GOOGLE_SSO:RESULT_OK", new ServiceLoginActivity$3(this));
            }
        } else if (requestCode == 9000 && resultCode == RESULT_OK) {
            DialogHelper.dismissFragment(this, "authenticating");
            if (googleSsoHelper != null) {
                googleSsoHelper.disconnect();
            }
        } else if (requestCode == 9000 && resultCode == RESULT_CANCELED) {
            overridePendingTransition(R.anim.stack_pop, R.anim.slide_out_to_end);
            finish();
        } else if (requestCode == 7737 && resultCode == RESULT_CANCELED) {
            overridePendingTransition(R.anim.stack_pop, R.anim.slide_out_to_end);
            finish();
        }
    }

    /**
     * Common end of every successful login path. It records a usage event, marks the result OK,
     * broadcasts a user sync, refreshes the user's existing sections for this service, and then
     * asks the manager to add the service section. The activity finishes later, from the listener,
     * not here.
     */
    final protected void completeLogin(final UserInfo userInfo) {
        UsageEvent.create(UsageEvent$EventAction.login, UsageEvent$EventCategory.social)
            .set(UsageEvent$CommonEventData.target_id, service)
            .set(UsageEvent$CommonEventData.nav_from, contentDiscoveryFromSource)
            .submit();

        // Set before the section work, so the caller sees RESULT_OK no matter which branch of the
        // listener finishes the activity.
        setResult(RESULT_OK);

        FlipboardUtil.broadcastUserSync(manager.currentUser.uid, manager.tuuid, service, false);

        // fetch the items of the sections that belong to this service
        for (Section section : manager.currentUser.sections) {
            // Assumes every section has a tocSection with a non-null service, since equals is
            // called on it.
            if (section.tocSection.service.equals(service)) {
                section.fetchItems(true, null, null);
            }
        }
        manager.addServiceSection(service, userInfo, "social_login", new ServiceLoginActivity$4(this));
    }

    @Override
    public void onBackPressed() {
        // Only the web login has history to walk, so other paths go straight to the default back
        // handling.
        if (webView != null) {
            // A press during a drag, or within 400 ms of the last accepted one, skips web history
            // and falls to the default handling. For example, with presses at 1000 and 1300 ms,
            // the second comes 300 ms later and goes to super.onBackPressed.
            long now = SystemClock.uptimeMillis();
            // Prevent double tap
            if (!manager.isDragging() && now - lastBackPressedTime >= 400) {
                lastBackPressedTime = now;
                // With no page to go back to, the press closes the activity as usual.
                if (webView.canGoBack()) {
                    webView.goBack();
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    public final String getScreenName() {
        return "service_login";
    }

    /**
     * The helper is created once and bound to the first scope type passed in, while connect is
     * called on every call.
     */
    private void startGoogleSignIn(int service) {
        if (googleSsoHelper == null) {
            googleSsoHelper = new GooglePlusSignInClient(this, service, this);
        }

        googleSsoHelper.connect();
    }

    @Override
    public final void onTokenReceived(final int authScopeType, final String token) {
        final Bundle bundle = new Bundle();
        String userState = null;
        // Maps the scope type back to the service name used to log in. Any value other than 2 or 3
        // throws, so only the scopes started in onCreate are accepted.
        if (authScopeType == 2) {
            userState = "googleplus";
        } else if (authScopeType == 3) {
            userState = "youtube";
        } else {
            throw new RuntimeException("Google plus sign in succeeds with a service " +
                "that we don't know. authScopeType is " + authScopeType);
        }
        DialogHelper.showAuthenticating(this, "googleplussso", userState);
        // The token goes to the result callback, which clears it from the helper once the server
        // answers.
        manager.loginWithToken(token, userState, new ServiceLoginActivity$5(this, token, bundle));
    }

    @Override
    public final void onConnecting() {
        // Do nothing
    }

    @Override
    public final void onError(String errMessage) {
        // The authenticating dialog is always dismissed, but the error dialog is shown only while
        // the activity is resumed.
        DialogHelper.dismissFragment(this, "authenticating");
        String title = getString(R.string.generic_login_err_title);
        if (this != null && resumed) {
            DialogHelper.showError(this, title, errMessage, true);
        }
    }
}
