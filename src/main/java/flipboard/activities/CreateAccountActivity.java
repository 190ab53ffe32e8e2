/*
 * Runs the sign-up screen. onCreate binds the form, puts validators and one shared text watcher on
 * the email, password and name fields, and sets up the single-sign-on buttons, showing or hiding
 * each by release type, config and Play Services. Email sign-up goes through onButtonClicked to
 * manager.createAccount. Google, Twitter and Samsung go through startCreateAccount, and the
 * Facebook result goes through a branch of onActivityResult. Each of these has a MessageListener
 * that finishes with a result on success or shows an error on failure. The awaitingSignIn flag is
 * set when an outside sign-in starts and cleared on cancel or error; while it is set, onResume and
 * onPause do not log entry and exit events.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.rengwuxian.materialedittext.validation.METValidator;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLEditText;
import flipboard.gui.FLTwitterLoginButton;
import flipboard.gui.SimpleTextWatcher;
import flipboard.gui.dialog.BaseDialogFragment;
import flipboard.gui.dialog.ForwardingDialogCallbacks;
import flipboard.gui.dialog.ProgressDialogFragment;
import flipboard.io.NetworkManager;
import flipboard.model.ConfigService;
import flipboard.service.Account;
import flipboard.service.DialogHelper;
import flipboard.service.FlagFilter;
import flipboard.service.FlapTask;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$CreateAccountMessage;
import flipboard.service.SamsungHelper;
import flipboard.service.ServiceError;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.toolbox.MessageListener;
import flipboard.toolbox.ViewUtil;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.util.FlipboardUtil;
import flipboard.util.GooglePlusSignInClient;
import flipboard.util.Log;
import flipboard.util.SignInCallback;

import java.io.IOException;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.android.view.OnClickEvent;
import rx.android.view.ViewObservable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Enables the user to create a new account.
 */
public class CreateAccountActivity extends ChooseAvatarActivity implements SignInCallback {
    private static final String EXTRA_IN_FIRST_LAUNCH = "in_first_launch";
    private static final String EXTRA_INVITE = "extra_invite";
    private static final String EXTRA_FLIPBOARD_SIGNUP_SCREEN_TITLE = "extra_flipboard_signup_screen_title";
    private static final String EXTRA_FLIPBOARD_SIGNUP_SCREEN_BUTTON_TEXT = "extra_flipboard_signup_screen_button_text";


    /**
     * When true, onCreate fills the form with a generated test address, a fixed password and a
     * fixed name.
     */
    public static boolean useTestAccount = false;

    Log log = Log.getLog("create account");
    @Bind(R.id.create_button) Button createButton;
    @Bind(R.id.action_bar_save_button) Button actionBarButton;
    @Bind(R.id.create_account_edit_password) FLEditText editPassword;
    @Bind(R.id.create_account_edit_email) FLEditText editEmail;
    @Bind(R.id.create_account_edit_fullname) FLEditText editFullname;
    @Bind(R.id.create_account_login_link) View signInView;

    /**
     * Each of these three flags is set the first time its field gains focus and is then passed to
     * that field's validate call in updateEditTexts.
     */
    boolean fullnameFocused;
    boolean emailFocused;
    boolean passwordFocused;
    /**
     * A new dialog replaces this on each attempt; the listener in startCreateAccount dismisses
     * whichever one is current when the reply arrives.
     */
    ProgressDialogFragment progressDialog;
    /**
     * In a China release the WeChat button stays visible only when this is true.
     */
    private boolean flagMatched;
    /**
     * Set when the request 7738 result is not OK; onResume then clears it together with
     * awaitingSignIn.
     */
    private boolean facebookCancelled;
    /**
     * Set when request 7737 or 9000 comes back cancelled; onResume then dismisses the connecting
     * dialog and clears it along with awaitingSignIn.
     */
    private boolean googleConnectPending = false;
    /**
     * Taken from the launch intent; put into the Facebook fragment's arguments and returned under
     * the invite extra on success.
     */
    String inviteCode;
    private FacebookAuthenticateFragment facebookFragment;
    private FLTwitterLoginButton twitterButton;
    /**
     * Created on the first Google click; requests 7737 and 9000 in onActivityResult do nothing
     * with it while it is still null.
     */
    GooglePlusSignInClient googleSignInClient;

    /**
     * Either briefing or flipboard; it decides the Facebook and Samsung buttons, what the sign-in
     * link does and which extras are returned on success.
     */
    LoginActivity.LoginInitFrom initFrom;

    /**
     * firstlaunch when the launch intent asks for it, otherwise app; it picks the action names of
     * the enter and exit usage events.
     */
    UsageEvent$EventCategory eventCategory = UsageEvent$EventCategory.app;

    FlagFilter flagFilter;

    private String navFrom;
    /**
     * Static reference to the latest created screen, assigned at the end of onCreate.
     */
    public static CreateAccountActivity instance = null;
    /**
     * Also set just before finish on each success path, so the onPause that follows does not log a
     * second exit with result 0.
     */
    boolean awaitingSignIn;

    /**
     * The order of setup matters here. The superclass runs first, and the views are bound before
     * any of them is touched. The Facebook fragment must exist before its listener is set, and
     * instance is assigned last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The superclass may already be finishing; in that case all setup is skipped and the bound
        // views stay null, which onDestroy checks for.
        if (isFinishing()) {
            return;
        }
        flagFilter = null;
        if (flagFilter != null) {
            flagMatched = flagFilter.matches();
        }
        setContentView(R.layout.createaccount);
        // Must come after setContentView so the annotated views exist; everything below uses them.
        ButterKnife.bind(this);
        initFrom = LoginActivity.LoginInitFrom.flipboard;
        Intent intent = getIntent();
        if (intent != null) {
            inviteCode = intent.getStringExtra(EXTRA_INVITE);
            // An intent without this extra counts as not first launch, giving the app category.
            eventCategory = intent.getBooleanExtra(EXTRA_IN_FIRST_LAUNCH, false) ? UsageEvent$EventCategory.firstlaunch : UsageEvent$EventCategory.app;
            if (intent.getBooleanExtra("extra_initialized_from_briefing", false)) {
                initFrom = LoginActivity.LoginInitFrom.briefing;
            } else {
                initFrom = LoginActivity.LoginInitFrom.flipboard;
            }
            navFrom = intent.getStringExtra("extra_nav_from");
        }

        // The title and button-text extras replace the layout's text only when they are present.
        String signupScreenTitle = intent.getStringExtra(EXTRA_FLIPBOARD_SIGNUP_SCREEN_TITLE);
        if (signupScreenTitle != null) {
            getToolbar().setTitle(signupScreenTitle);
        }
        String signupButtonText = intent.getStringExtra(EXTRA_FLIPBOARD_SIGNUP_SCREEN_BUTTON_TEXT);
        if (signupButtonText != null) {
            createButton.setText(signupButtonText);
        }

        //hide fb button in China release,
        //Hide Facebook sign up for any briefing user
        if (FlipboardManager.isChinaRelease || initFrom == LoginActivity.LoginInitFrom.briefing) {
            // Facebook sign-up is hidden in China releases and for briefing users.
            findViewById(R.id.facebook_button).setVisibility(View.GONE);
        }
        signInView.setVisibility(View.VISIBLE);
        signInView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From briefing the screen returns result code 102 to its caller instead of
                // opening LoginActivity; in both cases it then closes with a fade.
                if (initFrom == LoginActivity.LoginInitFrom.briefing) {
                    setResult(102);
                } else {
                    Intent intent = new Intent(CreateAccountActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        // The Samsung button appears only for briefing users, and only when the helper is enabled
        // and the signin package is installed.
        if (initFrom == LoginActivity.LoginInitFrom.briefing && SamsungHelper.enabled && ViewUtil.isPackageInstalled(this, "com.osp.app.signin")) {
            final Button samsungButton = (Button) findViewById(R.id.samsung_button);
            String sign_in_samsung_button = getString(R.string.sso_sign_up_with_samsung_button);
            // The label starts with three spaces because the ImageSpan covers only character 0.
            // The first space becomes the icon, and the two spaces left keep the label apart from
            // it; every SSO button below uses the same layout.
            String samsung_button_text = "   " + sign_in_samsung_button;
            Spannable samsungSpannable = new SpannableString(samsung_button_text);
            samsungSpannable.setSpan(new ImageSpan(this.getApplicationContext(), R.drawable.icon_inside_button_samsung, 0), 0, 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            samsungButton.setText(samsungSpannable);
            samsungButton.setVisibility(View.VISIBLE);
            samsungButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SamsungHelper.startSignIn(CreateAccountActivity.this);
                }
            });
        }

        // The action-bar button sits in a Toolbar, so its params can be cast to
        // Toolbar.LayoutParams; in right-to-left layouts its gravity is changed to left.
        Toolbar.LayoutParams lp = (Toolbar.LayoutParams) actionBarButton.getLayoutParams();

        if (FlipboardUtil.isRtl()) {
            lp.gravity = Gravity.LEFT;
            actionBarButton.setLayoutParams(lp);
        }

        // Fills in the email with the device's Google account address when one is found.
        String emailFromAccounts = FlipboardUtil.getGoogleAccountEmail(this);
        if (emailFromAccounts != null) {
            editEmail.setText(emailFromAccounts);
        }

        // One watcher is shared by all three fields: any edit re-validates the fields that are not
        // focused and works out again whether the create buttons are enabled.
        TextWatcher textWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateEditTexts();
                updateCreateButton();
            }
        };
        editEmail.addTextChangedListener(textWatcher);
        editEmail.addValidator(new METValidator("") {
            @Override
            public boolean isValid(CharSequence charSequence, boolean isEmpty) {
                if (charSequence.length() == 0) {
                    errorMessage = getString(R.string.fl_account_reason_required);
                    return false;
                }
                String text = charSequence.toString().trim();
                int atLocation = text.indexOf('@');
                if (atLocation > 0) {
                    int dotLocation = text.lastIndexOf('.');
                    if (dotLocation > atLocation + 1 && dotLocation < text.length() - 2) {
                        return true;
                    }
                }
                errorMessage = getString(R.string.fl_account_reason_invalid_email);
                return false;
            }
        });
        editPassword.addTextChangedListener(textWatcher);
        editPassword.addValidator(new METValidator("") {
            @Override
            public boolean isValid(CharSequence charSequence, boolean isEmpty) {
                // Length is counted without trimming: five characters give the minimum-length
                // message and six pass.
                if (charSequence.length() == 0) {
                    errorMessage = getString(R.string.fl_account_reason_required);
                    return false;
                }
                if (charSequence.length() < 6) {
                    errorMessage = getString(R.string.password_minimum_length_info);
                    return false;
                }
                return true;
            }
        });
        editFullname.addTextChangedListener(textWatcher);
        editFullname.addValidator(new METValidator("") {
            @Override
            public boolean isValid(CharSequence charSequence, boolean isEmpty) {
                // Names of 1 to 64 characters, counted without trimming, pass; 65 or more give the
                // too-long message.
                if (charSequence.length() == 0) {
                    errorMessage = getString(R.string.fl_account_reason_required);
                    return false;
                }
                if (charSequence.length() > 64) {
                    errorMessage = getString(R.string.fl_account_reason_too_long);
                    return false;
                }
                return true;
            }
        });
        // The Play Services check further down can hide this button again, even outside China.
        FLButton googlePlusButton = (FLButton) findViewById(R.id.google_plus_sign_in_button);
        googlePlusButton.setEnabled(true);
        String google = getString(R.string.google);
        String google_sign_in_button = Format.format(getString(R.string.sso_create_with_service_button), google);
        String google_button_text = "   " + google_sign_in_button;
        Spannable googleSpannable = new SpannableString(google_button_text);
        googleSpannable.setSpan(new ImageSpan(this.getApplicationContext(), R.drawable.icon_inside_button_googleplus, 0), 0, 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        googlePlusButton.setText(googleSpannable);
        if (FlipboardManager.isChinaRelease) {
            googlePlusButton.setVisibility(View.GONE);
        }
        FLButton facebookButton = (FLButton) findViewById(R.id.facebook_button);
        String facebookDisplayName;
        // The service's configured display name goes into the label when it is present; otherwise
        // a fixed lowercase name is used.
        ConfigService configService = manager.getConfigService("facebook");
        if (configService != null && configService.displayName() != null) {
            facebookDisplayName = configService.displayName();
        } else {
            facebookDisplayName = "facebook";
        }
        String facebook_sign_in_button = Format.format(getString(R.string.sso_create_with_service_button), facebookDisplayName);
        String facebook_button_text = "   " + facebook_sign_in_button;
        Spannable facebookSpannable = new SpannableString(facebook_button_text);
        facebookSpannable.setSpan(new ImageSpan(this.getApplicationContext(), R.drawable.icon_inside_button_facebook, 0), 0, 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        facebookButton.setText(facebookSpannable);

        // setup Twitter sign in
        twitterButton = (FLTwitterLoginButton) findViewById(R.id.twitter_button);
        // the Twitter session is passed on as "oauth_token=%s&oauth_token_secret=%s&user_id=%d&screen_name=%s"
        twitterButton.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                TwitterSession session = result.data;
                // The tokens are packed into one query-style string, following the format noted
                // above, and passed to the server as the access token. user_id is formatted with
                // %d, so session.userId must be an integral type or String.format will throw.
                TwitterAuthToken twitterAuthToken = session.authToken;
                String tokenString = String.format("oauth_token=%s&oauth_token_secret=%s&user_id=%d&screen_name=%s",
                        twitterAuthToken.token, twitterAuthToken.secret, session.userId, session.userName);
                startCreateAccount("twitter", tokenString, null);
            }

            @Override
            public void failure(TwitterException exception) {

            }
        });

        String twitterDisplayName;
        ConfigService twitterConfigService = manager.getConfigService("twitter");
        if (twitterConfigService != null && twitterConfigService.displayName() != null) {
            twitterDisplayName = twitterConfigService.displayName();
        } else {
            twitterDisplayName = "twitter";
        }

        String twitter_sign_in_button = Format.format(getString(R.string.sso_create_with_service_button), twitterDisplayName);
        String twitter_button_text = "   " + twitter_sign_in_button;
        Spannable twitterSpannable = new SpannableString(twitter_button_text);
        twitterSpannable.setSpan(new ImageSpan(this.getApplicationContext(), R.drawable.icon_inside_button_twitter, 0), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        twitterButton.setText(twitterSpannable);

        // Twitter is hidden in China releases; otherwise it is hidden only when both the
        // background-executor flag and the TwitterSSOEnabled setting are off.
        if (FlipboardManager.isChinaRelease
                || (!FlipboardManager.sharedInstance.useBackgroundExecutor && !FlipboardManager.sharedInstance.getConfigSetting().TwitterSSOEnabled)) {
            twitterButton.setVisibility(View.GONE);
        } else {
            twitterButton.setVisibility(View.VISIBLE);
        }
        FLButton wechatButton = (FLButton) findViewById(R.id.wechat_button);
        String wechat = getString(R.string.wechat);
        String wechat_sign_in_button = Format.format(getString(R.string.sso_create_with_service_button), wechat);
        String wechat_button_text = "   " + wechat_sign_in_button;
        Spannable wechatSpannable = new SpannableString(wechat_button_text);
        wechatSpannable.setSpan(new ImageSpan(this.getApplicationContext(), R.drawable.icon_inside_button_wechat, 0), 0, 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        wechatButton.setText(wechatSpannable);
        wechatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlagFilter filter = flagFilter;
            }
        });
        // WeChat is shown only in a China release and only with flagMatched set.
        if (!FlipboardManager.isChinaRelease || !flagMatched) {
            wechatButton.setVisibility(View.GONE);
        }
        // The divider is hidden only when all four SSO buttons are gone at this point.
        if (facebookButton.getVisibility() == View.GONE
                && googlePlusButton.getVisibility() == View.GONE
                && twitterButton.getVisibility() == View.GONE
                && wechatButton.getVisibility() == View.GONE) {
            findViewById(R.id.sign_in_divider).setVisibility(View.GONE);
        }
        // Any status other than 0, which is success in the Play Services API, hides the Google
        // button.
        int hasPlayServices = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (hasPlayServices != 0) {
            googlePlusButton.setVisibility(View.GONE);
        }
        // Keeps the keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // On first creation a new Facebook fragment is added to the content container. After
        // recreation the fragment manager has restored it, so it is looked up by that container id
        // and not added a second time.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putSerializable("fragmentAction", FacebookAuthenticateFragment$FragmentAction.CREATE_FLIPBOARD_ACCOUNT);
            args.putString("invteString", inviteCode);
            facebookFragment = new FacebookAuthenticateFragment();
            facebookFragment.setArguments(args);
            // Category and origin are set as fields on the fragment, while the invite code and
            // action go in its arguments.
            facebookFragment.eventCategory = eventCategory;
            facebookFragment.initFrom = initFrom;
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, facebookFragment).commit();
        } else {
            facebookFragment = (FacebookAuthenticateFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
        // Set after both branches, so a restored fragment also gets the listener; a cancel only
        // clears awaitingSignIn.
        facebookFragment.authListener = new FacebookAuthListener() {
            @Override
            public void onAuthCancelled() {
                awaitingSignIn = false;
            }
        };

        if (CreateAccountActivity.useTestAccount) {
            editEmail.setText("null+" + randomSuffix() + "@testmail.example");
            editPassword.setText("password");
            editFullname.setText("Test Account");
        }

        if (FlipboardUtil.isRtl()) {
            editPassword.setGravity(Gravity.RIGHT);
            editEmail.setGravity(Gravity.RIGHT);
            editFullname.setGravity(Gravity.RIGHT);
        }

        // The avatar is shown only on devices that are not marked low-end and only on Wi-Fi.
        if (!FlipboardUtil.isLowEndDevice() && NetworkManager.instance.isWifiConnected()) {
            showAvatar();
        }
        // Clicks on the three SSO buttons are merged into one stream and throttled to the first
        // click in each 500 ms. A double tap, even on two different buttons, therefore reaches
        // ssoLogin only once.
        Observable.from(new View[]{googlePlusButton, facebookButton, twitterButton})
                .flatMap(new Func1() {
                    @Override
                    public Object call(Object value) {
                        View view = (View) value;
                        return ViewObservable.clicks(view);
                    }
                })
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .doOnNext(new Action1() {
                    @Override
                    public void call(Object value) {
                        OnClickEvent clickEvent = (OnClickEvent) value;
                        ssoLogin(clickEvent.view());
                    }
                })
                .subscribe(new SimpleSubscriber());
        instance = this;
    }

    /**
     * For Google this marks the screen as awaiting sign-in and creates the client on first use. It
     * then shows a dialog tagged connecting_google and connects, and the flow goes on through
     * onConnecting, onTokenReceived and onError. For Facebook it shows a date alert while the
     * device clock is before the build time, and otherwise starts the fragment's login. Any other
     * view id, the Twitter button's among them, is ignored.
     */
    public void ssoLogin(View view) {
        if (view.getId() == R.id.google_plus_sign_in_button) {
            awaitingSignIn = true;
            if (googleSignInClient == null) {
                googleSignInClient = new GooglePlusSignInClient(CreateAccountActivity.this, 1, this);
            }
            DialogHelper.showInfo(CreateAccountActivity.this, getResources().getString(R.string.google_sign_in_progress_connecting), "connecting_google");
            googleSignInClient.connect();
        } else if (view.getId() == R.id.facebook_button) {
            if (!FlipboardApplication.instance.isPastBuildTime()) {
                // alert that the date is not correct
                BaseDialogFragment dateAlertDialog = new BaseDialogFragment();
                dateAlertDialog.setPositiveTextRes(R.string.ok_button);
                dateAlertDialog.setMessageRes(R.string.date_not_set);
                dateAlertDialog.show(getSupportFragmentManager(), "date");
            } else {
                awaitingSignIn = true;
                facebookFragment.login();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs after super.onDestroy(). Whether the bound views are still usable here depends
        // on when they are unbound, and they are never bound if onCreate returned early.
        if (createButton != null) {
            updateCreateButton();
        }
    }

    /**
     * Called on every focus gain and loss of the three fields, but it acts only on a gain. It
     * marks the field as visited, clears the password helper text, and re-validates the other,
     * unfocused fields.
     */
    @OnFocusChange({R.id.create_account_edit_fullname, R.id.create_account_edit_email, R.id.create_account_edit_password})
    void editTextFocusChanged(FLEditText view, boolean hasFocus) {
        if (hasFocus) {
            switch (view.getId()) {
                case R.id.create_account_edit_email:
                    emailFocused = true;
                    break;
                case R.id.create_account_edit_fullname:
                    fullnameFocused = true;
                    break;
                case R.id.create_account_edit_password:
                    editPassword.setHelperText(null);
                    passwordFocused = true;
                    break;
            }
            updateEditTexts();
        }
    }

    /**
     * Email sign-up: it reads the form, shows a cancelable progress dialog and asks the manager to
     * create the account, and the listener handles the reply.
     */
    @OnClick({R.id.create_button, R.id.action_bar_save_button})
    void onButtonClicked() {
        // Account creation is silently skipped once the touch has moved.
        if (manager.hasTouchMoved()) {
            return;
        }
        final String password = editPassword.getText().toString();
        final String email = editEmail.getText().toString().trim();
        final String fullname = editFullname.getText().toString().trim();

        // The password is used as typed while email and name are trimmed; an empty email or name
        // is sent as null.
        final String finalEmail = email.isEmpty() ? null : email;
        final String finalFullName = fullname.isEmpty() ? null : fullname;

        // The task is known only after createAccount returns, so the cancel callback reads it
        // through this reference; a cancel before then only dismisses the dialog.
        final AtomicReference<FlapTask> ref = new AtomicReference<FlapTask>();
        progressDialog = new ProgressDialogFragment();
        progressDialog.setMessageRes(R.string.fl_account_progress_create);
        progressDialog.callback = new ForwardingDialogCallbacks() {
            @Override
            public void onCancel(android.support.v4.app.DialogFragment dialog) {
                if (ref.get() != null) {
                    ref.get().cancel();
                }
                dialog.dismiss();
            }
        };
        progressDialog.show(getSupportFragmentManager(), "progress");
        MessageListener listener = new MessageListener() {
            @Override
            public void onMessage(Object observable, Object messageType, final Object payload) {
                // The observable is the manager that sent the message. The work moves to the UI
                // thread because it touches dialogs and finishes the activity.
                final FlipboardManager flipboardManager = (FlipboardManager) observable;
                final FlipboardManager$CreateAccountMessage msg = (FlipboardManager$CreateAccountMessage) messageType;
                flipboardManager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (msg) {
                            case SUCCEEDED: {
                                // The dialog is found by the tag it was shown with; if it is
                                // already gone, nothing is dismissed.
                                android.support.v4.app.DialogFragment fragment = (android.support.v4.app.DialogFragment) getSupportFragmentManager().findFragmentByTag("progress");
                                if (fragment != null) {
                                    fragment.dismiss();
                                }

                                // A flipboard start returns the invite code. A briefing start
                                // clears first launch, adds the default briefing sections, and
                                // returns the new account's name and its profile image URL, which
                                // is null when there is no user service.
                                if (initFrom == LoginActivity.LoginInitFrom.flipboard) {
                                    setResult(RESULT_OK, new Intent().putExtra(EXTRA_INVITE, inviteCode));
                                } else if (initFrom == LoginActivity.LoginInitFrom.briefing) {
                                    flipboardManager.clearFirstLaunch();
                                    User mUser = FlipboardManager.sharedInstance.currentUser;
                                    try {
                                        mUser.addFirstRunSections(FlipboardManager.sharedInstance.loadFirstLaunchSections(), 0, "briefing_default");
                                    } catch (IOException e) {
                                        Log.mainLog.error("%-E", e);
                                    }
                                    Account account = FlipboardManager.sharedInstance.currentUser.getAccount("flipboard");
                                    String displayName = account.getName();
                                    String avatarURL = (account.userService != null) ?
                                            account.userService.getProfileImage() : null;
                                    Intent intent = new Intent();
                                    intent.putExtra("name", displayName);
                                    intent.putExtra("avatar", avatarURL);
                                    setResult(Activity.RESULT_OK, intent);
                                }
                                logExit(1, LoginActivity.SignInMethod.flipboard, eventCategory, initFrom);
                                awaitingSignIn = true;
                                finish();
                                break;
                            }
                            case FAILED_WITH_MESSAGE:
                            case FAILED: {
                                // Both failure kinds expect the payload to be a String or null.
                                String message = (String) payload;
                                android.support.v4.app.DialogFragment fragment = (android.support.v4.app.DialogFragment) getSupportFragmentManager().findFragmentByTag("progress");
                                if (fragment != null) {
                                    fragment.dismiss();
                                }
                                // The server's text is shown only for FAILED_WITH_MESSAGE with a
                                // non-null payload; otherwise the generic failure title is shown.
                                if (message != null && msg == FlipboardManager$CreateAccountMessage.FAILED_WITH_MESSAGE) {
                                    getMessageBanner().showWithIcon(R.drawable.progress_fail, message);
                                } else {
                                    getMessageBanner().showWithIcon(R.drawable.progress_fail, getResources().getString(R.string.createaccount_failed_title));
                                }
                                break;
                            }
                        }
                    }
                });
            }
        };

        // The first entry of avatarUrls, which comes from the avatar superclass, is sent as the
        // referring URL.
        String referringURL = avatarUrls[0];
        // The returned task is stored for the cancel callback, and the name of the initFrom enum
        // is sent as the origin.
        ref.set(manager.createAccount(password, finalEmail, finalFullName, referringURL, initFrom.name(), listener));
    }

    /**
     * Both buttons are enabled only when all three fields pass validate(false); because &&
     * short-circuits, a failing password skips the other two checks. The background, text style
     * and colour of the buttons change together with the enabled state.
     */
    final void updateCreateButton() {
        boolean valid = editPassword.validate(false) && editEmail.validate(false) && editFullname.validate(false);
        createButton.setEnabled(valid);
        actionBarButton.setEnabled(valid);
        if (valid) {
            createButton.setBackgroundResource(R.drawable.paperbutton_done);
            createButton.setTextAppearance(this, R.style.FLPaperButtonDone);
            createButton.setTypeface(FlipboardManager.sharedInstance.normalTypeface);
            actionBarButton.setTextColor(getResources().getColor(R.color.text_white));
        } else {
            createButton.setBackgroundResource(R.drawable.paperbutton_default);
            createButton.setTextAppearance(this, R.style.FLPaperButtonDefault);
            createButton.setTypeface(FlipboardManager.sharedInstance.normalTypeface);
            actionBarButton.setTextColor(getResources().getColor(R.color.text_lightgray));
        }
    }

    /**
     * Skips the field that has focus, so the field being typed in is not re-validated mid-edit;
     * each other field is validated with its visited flag.
     */
    final void updateEditTexts() {
        if (!editFullname.isFocused()) {
            editFullname.validate(fullnameFocused);
        }
        if (!editEmail.isFocused()) {
            editEmail.validate(emailFocused);
        }
        if (!editPassword.isFocused()) {
            editPassword.validate(passwordFocused);
        }
    }

    /**
     * The entry event is logged unless an outside sign-in is in progress. First launch logs enter
     * with type signup, and any other category logs enter_signup.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!awaitingSignIn) {
            UsageEvent enterUsageEvent;
            if (eventCategory == UsageEvent$EventCategory.firstlaunch) {
                enterUsageEvent = UsageEvent.create(UsageEvent$EventAction.enter, eventCategory);
                enterUsageEvent.set(UsageEvent$CommonEventData.type, "signup");
            } else {
                enterUsageEvent = UsageEvent.create(UsageEvent$EventAction.enter_signup, eventCategory);
            }
            // A briefing start reports its own origin name; any other start uses the
            // extra_nav_from value from the intent, which may be null.
            String nav_from = (initFrom == LoginActivity.LoginInitFrom.briefing) ? initFrom.name() : navFrom;
            enterUsageEvent.set(UsageEvent$CommonEventData.nav_from, nav_from);
            enterUsageEvent.submit();
        }

        // These two clean-ups run after the entry check, so the resume that returns from a
        // cancelled Facebook or Google flow logs no entry, and later resumes do.
        if (facebookCancelled) {
            awaitingSignIn = false;
            facebookCancelled = false;
        }

        if (googleConnectPending) {
            DialogHelper.dismissFragment(this, "connecting_google");
            googleConnectPending = false;
            awaitingSignIn = false;
        }
    }

    /**
     * Logs an exit with result 0 only when the user is not away in a sign-in flow.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (!awaitingSignIn) {
            logExit(0, null, eventCategory, initFrom);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // With an OK result, a missing facebook account simply finishes the screen. Otherwise the
        // account's user id is used to create the account through the manager.
        if (requestCode == 7738) {
            if (resultCode == RESULT_OK) {
                Account account = manager.currentUser.getAccount("facebook");
                if (account == null) {
                    finish();
                } else {
                    String facebookUserId = account.userService.userid;
                    final String serviceType = "facebook";
                    MessageListener listener = new MessageListener() {
                        @Override
                        public void onMessage(Object observable, Object messageType, final Object payload) {
                            final FlipboardManager$CreateAccountMessage msg = (FlipboardManager$CreateAccountMessage) messageType;
                            FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (msg == FlipboardManager$CreateAccountMessage.SUCCEEDED) {
                                        setResult(RESULT_OK, new Intent().putExtra(EXTRA_INVITE, inviteCode));
                                        LoginActivity.SignInMethod signInMethod = signInMethodFor(serviceType);
                                        logExit(1, signInMethod, eventCategory, initFrom);
                                        awaitingSignIn = true;
                                        finish();
                                    } else {
                                        // On failure the payload is read as a message string, and
                                        // a fixed retry text is used when it is null.
                                        String errorMessage = (String) payload;
                                        String message = errorMessage == null ? getString(R.string.please_try_again_later) : errorMessage;
                                        String title = getString(R.string.createaccount_failed_title);
                                        DialogHelper.showError(CreateAccountActivity.this, title, message, true);
                                    }
                                }
                            });
                        }
                    };
                    // serviceType is fixed to facebook, which selects createAccountWithFacebook
                    // here and the facebook sign-in method when logging.
                    if (serviceType.equals("facebook")) {
                        FlipboardManager.sharedInstance.createAccountWithFacebook(facebookUserId, initFrom.name(), listener);
                    } else {
                        FlipboardManager.sharedInstance.createAccountForService(serviceType, null, null, initFrom.name(), listener);
                    }
                }
            } else {
                facebookCancelled = true;
            }
        } else if (requestCode == 7737 && resultCode == Activity.RESULT_OK) {
            if (googleSignInClient != null) {
                // The client was built with this activity as its SignInCallback; fetchToken runs
                // on a background thread.
                FlipboardManager.sharedInstance.runInBackground("CreateAccountActivity:onActivityResult", new Runnable() {
                    @Override
                    public void run() {
                        googleSignInClient.fetchToken();
                    }
                });
            }
        } else if (requestCode == 9000 && resultCode == Activity.RESULT_OK) {
            // An OK result for request 9000 disconnects the client if it exists.
            if (googleSignInClient != null) {
                googleSignInClient.disconnect();
            }
        } else if (requestCode == 9000
                && resultCode == Activity.RESULT_CANCELED) {
            // A cancelled request 9000 or 7737 leaves the clean-up to onResume through
            // googleConnectPending.
            googleConnectPending = true;
        } else if (requestCode == 7737
                && resultCode == Activity.RESULT_CANCELED) {
            googleConnectPending = true;
        } else if (requestCode == 100) {
            // Request 100 goes on with the Samsung sign-in only when the returned data says the
            // disclaimer was agreed to.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    final boolean isAgree = data.getBooleanExtra("is_agree_to_disclaimer", false);
                    if (isAgree) {
                        SamsungHelper.continueSignIn(this);
                    }
                }
            }
        } else if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                String accessToken = data.getStringExtra("access_token");
                String apiServerUrl = data.getStringExtra("api_server_url");
                if (apiServerUrl != null && !apiServerUrl.startsWith("http")) {
                    apiServerUrl = "https://" + apiServerUrl;
                }
                data.getStringExtra("auth_server_url");
                data.getStringExtra("login_id");
                data.getStringExtra("login_id_type");
                startCreateAccount("samsung", accessToken, apiServerUrl);
            }
        } else {
            // Any other request code is passed to the Twitter button.
            twitterButton.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Maps a service name to the sign-in method logged on exit; an unknown name falls back to
     * flipboard, and a null name throws NullPointerException.
     */
    static LoginActivity.SignInMethod signInMethodFor(String serviceType) {
        return serviceType.equals("facebook") ? LoginActivity.SignInMethod.facebook
                : serviceType.equals("googleplus") ? LoginActivity.SignInMethod.google
                : serviceType.equals("twitter") ? LoginActivity.SignInMethod.twitter
                : serviceType.equals("samsung") ? LoginActivity.SignInMethod.samsung
                : serviceType.equals("wechat") ? LoginActivity.SignInMethod.wechat
                : LoginActivity.SignInMethod.flipboard;
    }

    /**
     * Used by the Twitter, Samsung and Google paths. It shows a cancelable progress dialog and
     * asks the manager to create an account for serviceType with the token and an optional API
     * server URL. It then handles the reply much as onButtonClicked does.
     */
    private void startCreateAccount(final String serviceType, final String accessToken, final String apiServerUrl) {
        final AtomicReference<FlapTask> ref = new AtomicReference<FlapTask>();
        progressDialog = new ProgressDialogFragment();
        progressDialog.setMessageRes(R.string.fl_account_progress_create);
        progressDialog.callback = new ForwardingDialogCallbacks() {
            @Override
            public void onCancel(android.support.v4.app.DialogFragment dialog) {
                if (ref.get() != null) {
                    ref.get().cancel();
                }
                dialog.dismiss();
            }
        };
        progressDialog.show(getSupportFragmentManager(), "progress");
        MessageListener listener = new MessageListener() {
            @Override
            public void onMessage(Object observable, Object messageType, final Object payload) {
                final FlipboardManager$CreateAccountMessage msg = (FlipboardManager$CreateAccountMessage) messageType;
                // The progress dialog is dismissed through a posted task, while the result is
                // handled through runOnUiThread.
                FlipboardManager.sharedInstance.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                });

                // The Google token is cleared from the client whatever the outcome.
                if (serviceType.equals("googleplus")) {
                    googleSignInClient.clearToken(accessToken);
                }

                FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (msg == FlipboardManager$CreateAccountMessage.SUCCEEDED) {
                            if (initFrom == LoginActivity.LoginInitFrom.flipboard) {
                                setResult(RESULT_OK, new Intent().putExtra(EXTRA_INVITE, inviteCode));
                            } else if (initFrom == LoginActivity.LoginInitFrom.briefing) {
                                manager.clearFirstLaunch();
                                Account account = FlipboardManager.sharedInstance.currentUser.getAccount("flipboard");
                                String displayName = account.getName();
                                String avatarURL = (account.userService != null) ?
                                        account.userService.getProfileImage() : null;
                                Intent intent = new Intent();
                                intent.putExtra("name", displayName);
                                intent.putExtra("avatar", avatarURL);
                                setResult(Activity.RESULT_OK, intent);
                            }
                            LoginActivity.SignInMethod signInMethod = signInMethodFor(serviceType);
                            logExit(1, signInMethod, eventCategory, initFrom);
                            awaitingSignIn = true;
                            finish();
                        } else {
                            // Here the failure payload is a ServiceError rather than a string;
                            // with no error or no message, a generic retry text is shown.
                            final ServiceError error = (ServiceError) payload;
                            final String title = getString(R.string.createaccount_failed_title);
                            if (error == null || error.message == null) {
                                String message = getString(R.string.please_try_again_later);
                                DialogHelper.showError(CreateAccountActivity.this, title, message, true);
                                return;
                            }

                            // Error code 1101 gets a dialog that offers login. It is shown only
                            // while the screen is resumed and replaces any earlier dialog tagged
                            // tag_error. Confirming returns result code 102 with extra result 101
                            // to the caller.
                            if (error.code == 1101) {
                                FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (resumed) {
                                            android.support.v4.app.DialogFragment fragment = (android.support.v4.app.DialogFragment) getSupportFragmentManager().findFragmentByTag("tag_error");
                                            if (fragment != null) {
                                                fragment.dismiss();
                                            }
                                            BaseDialogFragment dialog = new BaseDialogFragment();
                                            dialog.title = title;
                                            dialog.message = error.message;
                                            dialog.setPositiveTextRes(R.string.login_button);
                                            dialog.setNegativeTextRes(R.string.cancel_button);
                                            dialog.callback = new ForwardingDialogCallbacks() {
                                                @Override
                                                public void onPositive(android.support.v4.app.DialogFragment dialog) {
                                                    // getActivity is null once the dialog is detached,
                                                    // and then nothing is finished.
                                                    Activity activity = dialog.getActivity();
                                                    if (activity != null) {
                                                        Intent intent = new Intent();
                                                        intent.putExtra("result", 101);
                                                        setResult(102, intent);
                                                        activity.finish();
                                                    }
                                                }
                                            };
                                            dialog.show(getSupportFragmentManager(), "tag_error");
                                        }
                                    }
                                });
                            } else {
                                // Any other error shows the server's message.
                                DialogHelper.showError(CreateAccountActivity.this, title, error.message, true);
                            }
                        }
                    }
                });
            }
        };

        ref.set(FlipboardManager.sharedInstance.createAccountForService(serviceType, accessToken, apiServerUrl, initFrom.name(), listener));
    }

    /**
     * The event number is ignored; the Google token starts account creation.
     */
    @Override
    public void onTokenReceived(int event, String token) {
        startCreateAccount("googleplus", token, null);
    }

    /**
     * The error dialog is shown only while resumed, but awaitingSignIn is cleared either way so
     * usage logging resumes.
     */
    @Override
    public void onError(String errorMessage) {
        String title = getString(R.string.createaccount_failed_title);
        if (resumed) {
            DialogHelper.showError(this, title, errorMessage, true);
        }
        awaitingSignIn = false;
    }

    /**
     * Closes the connecting dialog that ssoLogin opened.
     */
    @Override
    public void onConnecting() {
        DialogHelper.dismissFragment(CreateAccountActivity.this, "connecting_google");
    }

    /**
     * Builds seven decimal digits with a new Random on each call; nextInt(9) yields 0 to 8, so the
     * digit 9 never appears.
     */
    private static String randomSuffix() {
        String suffix = "";
        Random random = new Random();
        for (int x = 0; x < 7; x++) {
            suffix = suffix + random.nextInt(9);
        }
        return suffix;
    }

    /**
     * First launch logs exit with type signup, and other categories log exit_signup. result is 1
     * for success and 0 for leaving, and method is set only when given. The eventCategory and
     * initFrom parameters hide the fields of the same name, but each caller passes those fields,
     * while nav_from reads the navFrom field directly.
     */
    public void logExit(int result, LoginActivity.SignInMethod method, UsageEvent$EventCategory eventCategory, LoginActivity.LoginInitFrom initFrom) {
        UsageEvent exitUsageEvent;
        if (eventCategory == UsageEvent$EventCategory.firstlaunch) {
            exitUsageEvent = UsageEvent.create(UsageEvent$EventAction.exit, eventCategory);
            exitUsageEvent.set(UsageEvent$CommonEventData.type, "signup");
        } else {
            exitUsageEvent = UsageEvent.create(UsageEvent$EventAction.exit_signup, eventCategory);
        }
        exitUsageEvent.set(UsageEvent$CommonEventData.success, result);
        String nav_from = (initFrom == LoginActivity.LoginInitFrom.briefing) ? initFrom.name() : navFrom;
        exitUsageEvent.set(UsageEvent$CommonEventData.nav_from, nav_from);
        if (method != null) {
            exitUsageEvent.set(UsageEvent$CommonEventData.method, method);
        }
        exitUsageEvent.submit();
    }

    @Override
    public String getScreenName() {
        return "account_create";
    }
}
