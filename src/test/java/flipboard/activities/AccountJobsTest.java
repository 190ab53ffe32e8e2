/*
 * Robolectric tests that drive the sign-up and sign-in activities through their real views and
 * then check the outcome in three places: the activity's result code and extras, the current user
 * in FlipboardManager.sharedInstance, and the local server's JSON answers read back with
 * JobHost.server. Each test opens an activity with JobHost.start, types into fields, clicks, and
 * then passes JobHost.await a condition such as isFinishing or a toast being present before it
 * asserts anything. The signed-in user is shared state: an account made with JobHost.signUp stays
 * current until clearUser is called. Tests that need a signed-out form call clearUser straight
 * after signUp for that reason.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.app.R;
import flipboard.gui.FLEditText;
import flipboard.service.FlipboardManager;
import flipboard.testing.AppHost;

/**
 * Signing up and signing in: the account form (CreateAccountActivity), its rules, the sign-in
 * screen (LoginActivity) and the outside sign-in services, which are stand-ins that answer "not
 * signed in".
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Runs before every test, so every request the activities make goes to the local server whose
     * userInfo, login and state endpoints the tests query afterwards.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.pointAtLocalServer();
    }

    /**
     * Returns the activity typed as CreateAccountActivity, so tests can reach its fields such as
     * editEmail, avatarUrls and awaitingSignIn directly.
     */
    private static CreateAccountActivity openSignUp(Intent intent) {
        return JobHost.start(CreateAccountActivity.class, intent);
    }

    /**
     * Fills email, password and full name by view id in that order, without moving focus, so no
     * field-leaving errors are triggered here.
     */
    private static void fill(Activity activity, String email, String password, String name) {
        ((EditText) activity.findViewById(R.id.create_account_edit_email)).setText(email);
        ((EditText) activity.findViewById(R.id.create_account_edit_password)).setText(password);
        ((EditText) activity.findViewById(R.id.create_account_edit_fullname)).setText(name);
        // Lets work posted by the text changes run, so the create button's enabled state matches
        // the new text before the caller checks it.
        JobHost.settle();
    }

    /** Job: create an account from the sign-up form; the caller gets RESULT_OK, the server the account. */
    @Test
    public void signUpFormCreatesAccountOnServer() throws Exception {
        // extra_nav_from and extra_invite go in with the intent; the invite must come back
        // unchanged in the result intent.
        Intent intent = JobHost.intent(CreateAccountActivity.class)
                .putExtra("extra_nav_from", "settings").putExtra("extra_invite", "inv-42");
        CreateAccountActivity activity = openSignUp(intent);
        // With all three fields empty the create button starts disabled.
        assertFalse(activity.findViewById(R.id.create_button).isEnabled());

        fill(activity, "rita@example.com", "secret1", "Rita Reader");
        assertTrue(activity.findViewById(R.id.create_button).isEnabled());
        activity.findViewById(R.id.create_button).performClick();
        // Sign-up goes to the server and the activity finishes only after it succeeds, so the test
        // waits on isFinishing rather than asserting right after the click.
        JobHost.await("sign-up finished", activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("inv-42", shadowOf(activity).getResultIntent().getStringExtra("extra_invite"));
        // A signed-in current user alone does not show what the server stored, so the next lines
        // also read the server.
        assertFalse(FlipboardManager.sharedInstance.currentUser.isLoggedOut());
        String uid = FlipboardManager.sharedInstance.currentUser.uid;
        // The userInfo lookup uses the uid the app now holds, which ties the server record to this
        // sign-up.
        JsonObject info = JobHost.server("/v1/flipboard/userInfo/" + uid);
        assertTrue(info.toString(), info.toString().contains("Rita Reader"));
        // A successful login with the same email and password shows that the server kept the typed
        // password.
        JsonObject login = JobHost.server("/v1/flipboard/login/0?username=rita@example.com&password=secret1");
        assertTrue(login.toString(), login.get("success").getAsBoolean());
    }

    /** Rules of the form: each field's error once visited, and the button only for a valid form. */
    @Test
    public void signUpFormValidation() throws Exception {
        CreateAccountActivity activity = openSignUp(JobHost.intent(CreateAccountActivity.class));
        FLEditText email = activity.editEmail;
        FLEditText password = activity.editPassword;
        FLEditText name = activity.editFullname;
        View create = activity.findViewById(R.id.create_button);

        // Each field gets focus before its text, and focus then moves on, because errors appear
        // only for a field that has been left; the final focus on email is what makes the name
        // field show its error.
        email.requestFocus();
        // This email has no part after a dot in its domain, so it is malformed; its error is only
        // checked further down.
        email.setText("rita@example");
        password.requestFocus();
        // Five characters is below the minimum; further down six characters ("123456") passes, so
        // the boundary lies between five and six.
        password.setText("12345");
        name.requestFocus();
        // A 65-element char array starts as all '\0', and replacing those gives 65 'n' characters,
        // one more than the form accepts or more; a four-letter name passes later.
        name.setText(new String(new char[65]).replace('\0', 'n'));
        email.requestFocus();
        JobHost.settle();
        assertEquals(activity.getString(R.string.fl_account_reason_too_long), String.valueOf(name.getError()));
        assertEquals(activity.getString(R.string.password_minimum_length_info), String.valueOf(password.getError()));
        assertFalse(create.isEnabled());

        // An empty email and a malformed one give different errors, required and invalid, and each
        // appears only once focus leaves the email field.
        email.setText("");
        name.requestFocus();
        assertEquals(activity.getString(R.string.fl_account_reason_required), String.valueOf(email.getError()));
        email.setText("rita@example");
        password.requestFocus();
        assertEquals(activity.getString(R.string.fl_account_reason_invalid_email), String.valueOf(email.getError()));

        // Once all three values are valid, both the form's button and the action bar button are
        // enabled; no focus change is needed for that.
        email.setText("rita@example.org");
        password.setText("123456");
        name.setText("Rita");
        JobHost.settle();
        assertTrue(create.isEnabled());
        assertTrue(activity.actionBarButton.isEnabled());
    }

    /** A refused sign-up keeps the screen and shows the server's reason. */
    @Test
    public void signUpWithTakenEmailShowsServerMessage() throws Exception {
        // The email is registered first and the user is then signed out, so the form starts signed
        // out and the second sign-up with the same email is refused by the server.
        JobHost.signUp("taken@example.com", "First Owner");
        FlipboardManager.sharedInstance.clearUser();
        CreateAccountActivity activity = openSignUp(JobHost.intent(CreateAccountActivity.class));
        fill(activity, "taken@example.com", "secret1", "Second Try");
        activity.findViewById(R.id.create_button).performClick();
        // The refusal shows up as a toast, so the test waits for toast text rather than for the
        // activity to finish.
        JobHost.await("banner shown", () -> JobHost.toastText() != null);

        // The toast carries the server's message word for word.
        assertEquals("An account with this email address already exists.", JobHost.toastText());
        assertFalse(activity.isFinishing());
        // No fragment is left under the "progress" tag once the refusal has been handled.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("progress"));
    }

    /** While the server is down for maintenance (418) a sign-up fails with a message and the form stays. */
    @Test
    public void signUpDuringMaintenanceFails() throws Exception {
        CreateAccountActivity activity = openSignUp(JobHost.intent(CreateAccountActivity.class));
        fill(activity, "late@example.com", "secret1", "Lee Late");
        // Maintenance is switched on only after the form has been filled, so only the create
        // request meets it.
        AppHost.server().setMaintenance(true, "back soon");
        // The finally block switches maintenance off even when the wait fails, so the server is
        // not left refusing requests.
        try {
            activity.findViewById(R.id.create_button).performClick();
            JobHost.await("failure shown", () -> JobHost.toastText() != null);
        } finally {
            AppHost.server().setMaintenance(false, null);
        }
        assertTrue(JobHost.toastText(), JobHost.toastText().contains("maintenance"));
        assertFalse(activity.isFinishing());
        // Nobody is signed in and, as the login check below shows, the server holds no account for
        // these credentials.
        assertTrue(FlipboardManager.sharedInstance.currentUser.isLoggedOut());
        assertFalse(JobHost.server("/v1/flipboard/login/0?username=late@example.com&password=secret1").get("success").getAsBoolean());
    }

    /** A sign-up from the briefing screen ends first launch with default sections and returns name and avatar. */
    @Test
    public void briefingSignUpReturnsProfile() throws Exception {
        // The briefing extra changes the outcome: the result intent must carry the name and an
        // avatar extra.
        CreateAccountActivity activity = openSignUp(JobHost.intent(CreateAccountActivity.class).putExtra("extra_initialized_from_briefing", true));
        fill(activity, "brief@example.com", "secret1", "Bree Brief");
        activity.findViewById(R.id.create_button).performClick();
        JobHost.await("signed up", activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Bree Brief", shadowOf(activity).getResultIntent().getStringExtra("name"));
        assertTrue(shadowOf(activity).getResultIntent().hasExtra("avatar"));
        // A finished sign-up from the briefing screen ends first launch and leaves the user with
        // at least one section.
        assertFalse(LaunchActivity.isFirstLaunch());
        assertFalse(FlipboardManager.sharedInstance.currentUser.sections.isEmpty());
    }

    /** "Sign in instead" goes to the sign-in screen; a briefing caller gets code 102 instead. */
    @Test
    public void signInLinkLeavesForLogin() throws Exception {
        // Without the briefing extra the link starts LoginActivity itself and finishes the form.
        CreateAccountActivity activity = openSignUp(JobHost.intent(CreateAccountActivity.class));
        activity.findViewById(R.id.create_account_login_link).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), JobHost.next(activity).getComponent().getClassName());

        // With the briefing extra the Facebook button is hidden, and the link only finishes with
        // result code 102, starting nothing, so the briefing caller chooses the next screen.
        activity = openSignUp(JobHost.intent(CreateAccountActivity.class).putExtra("extra_initialized_from_briefing", true));
        assertEquals(View.GONE, activity.findViewById(R.id.facebook_button).getVisibility());
        activity.findViewById(R.id.create_account_login_link).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(102, shadowOf(activity).getResultCode());
        assertNull(JobHost.next(activity));
    }

    /**
     * The outside sign-ins are stand-ins: Google is not offered without Play services, and the
     * Facebook and Twitter buttons come back "not signed in", leaving the form as it was.
     */
    @Test
    public void outsideSignInsAnswerNotSignedIn() throws Exception {
        CreateAccountActivity activity = openSignUp(JobHost.intent(CreateAccountActivity.class));
        // The Google button is hidden while the Facebook button is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.google_plus_sign_in_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.facebook_button).getVisibility());

        // After the Facebook click settles, awaitingSignIn is false and the form stays open, so no
        // sign-in is left pending.
        activity.findViewById(R.id.facebook_button).performClick();
        JobHost.settle();
        assertFalse(activity.awaitingSignIn);
        assertFalse(activity.isFinishing());

        // Twitter is clicked only when the layout shows it, so the test holds whether or not the
        // button is offered.
        if (activity.findViewById(R.id.twitter_button).getVisibility() == View.VISIBLE) {
            activity.findViewById(R.id.twitter_button).performClick();
            JobHost.settle();
        }
        assertFalse(activity.isFinishing());
        // After both buttons there is still no dialog and no signed-in user.
        assertNull(JobHost.dialog());
        assertTrue(FlipboardManager.sharedInstance.currentUser.isLoggedOut());
    }

    /** Job: sign in with e-mail and password; the home screen follows. */
    @Test
    public void loginOpensHome() throws Exception {
        // The account is created and then signed out, so the login below starts from a signed-out
        // state against an existing server account.
        JobHost.signUp("lena@example.com", "Lena Login");
        FlipboardManager.sharedInstance.clearUser();
        assertTrue(FlipboardManager.sharedInstance.currentUser.isLoggedOut());

        LoginActivity activity = JobHost.start(LoginActivity.class, JobHost.intent(LoginActivity.class));
        ((EditText) activity.findViewById(R.id.login_username)).setText("lena@example.com");
        ((EditText) activity.findViewById(R.id.login_password)).setText("secret-pass");
        // The typed password has to match the one JobHost.signUp registered, or the server refuses
        // the login.
        activity.findViewById(R.id.login_button).performClick();
        JobHost.await("signed in", activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(FlipboardManager.sharedInstance.currentUser.isLoggedOut());
        // On success the activity finishes with RESULT_OK and starts MainActivity as the next
        // screen.
        assertEquals(MainActivity.class.getName(), JobHost.next(activity).getComponent().getClassName());
    }

    /** A wrong password shows the server's message and no one is signed in. */
    @Test
    public void loginFailureShowsMessage() throws Exception {
        // No account with this email exists, so the server refuses the login.
        LoginActivity activity = JobHost.start(LoginActivity.class, JobHost.intent(LoginActivity.class));
        ((EditText) activity.findViewById(R.id.login_username)).setText("nobody@example.com");
        ((EditText) activity.findViewById(R.id.login_password)).setText("wrong-pass");
        activity.findViewById(R.id.login_button).performClick();
        // The refusal appears as a dialog rather than a toast; its texts are joined with " | " so
        // a failed assertion prints them all.
        JobHost.await("error shown", () -> JobHost.dialog() != null);

        String texts = String.join(" | ", JobHost.dialogTexts());
        assertTrue(texts, texts.contains(activity.getString(R.string.generic_login_err_title)));
        assertTrue(texts, texts.contains("The email, user name or password is not right."));
        assertTrue(FlipboardManager.sharedInstance.currentUser.isLoggedOut());
        // The error dialog is a fragment held under the "error" tag.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("error"));
    }

    /**
     * Job: choose an avatar while signing up; a camera picture is squared, uploaded, and becomes
     * the new account's image.
     */
    @Test
    public void avatarFromCameraIsUploadedWithSignUp() throws Exception {
        CreateAccountActivity activity = openSignUp(JobHost.intent(CreateAccountActivity.class));
        // Tapping the avatar opens a dialog whose rows include take photo and remove photo; row 0
        // is the camera.
        activity.findViewById(R.id.account_avatar).performClick();
        JobHost.settle();
        String rows = String.join(" | ", JobHost.dialogTexts());
        assertTrue(rows, rows.contains(activity.getString(R.string.take_photo)) && rows.contains(activity.getString(R.string.remove_photo)));
        JobHost.pickDialogRow(0);
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // The camera is asked for through MediaStore.ACTION_IMAGE_CAPTURE, started for a result.
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        // A 320x240 picture is not square, so the squaring step has work to do before the upload.
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(320, 240, android.graphics.Bitmap.Config.ARGB_8888);
        // The picture comes back under the "data" extra, the key a camera uses for its thumbnail
        // result.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        // The upload is finished once avatarUrls[0] holds a URL on the local server; that URL is
        // kept for the final check.
        JobHost.await("uploaded", () -> activity.avatarUrls[0] != null && activity.avatarUrls[0].startsWith(AppHost.server().getBaseUrl()));
        String avatar = activity.avatarUrls[0];

        fill(activity, "pic@example.com", "secret1", "Pia Picture");
        activity.findViewById(R.id.create_button).performClick();
        JobHost.await("signed up", activity::isFinishing);
        String uid = FlipboardManager.sharedInstance.currentUser.uid;
        // The account's server record holds the uploaded URL, so the avatar was sent along with
        // the sign-up.
        assertTrue(JobHost.server("/v1/flipboard/userInfo/" + uid).toString().contains(avatar));
    }

    /** Job: the briefing entry leads a signed-out user to sign up and a signed-in one to the accounts list. */
    @Test
    public void briefingEntryRoutesByAccount() throws Exception {
        // The same page_type 1 entry intent is used twice: once signed out, once signed in.
        Intent entry = JobHost.intent(BriefingProfileShim.class).putExtra("page_type", 1);
        BriefingProfileShim shim = JobHost.start(BriefingProfileShim.class, entry);
        // The shim finishes at once and has the Theme_NoDisplay theme, so it only decides where to
        // go next and never draws.
        assertTrue(shim.isFinishing());
        assertEquals(android.R.style.Theme_NoDisplay, shim.getPackageManager().getActivityInfo(shim.getComponentName(), 0).theme);
        Intent next = JobHost.next(shim);
        assertEquals(CreateAccountActivity.class.getName(), next.getComponent().getClassName());
        // A signed-out user is sent to sign-up with extra_nav_from set to "briefing".
        assertEquals("briefing", next.getStringExtra("extra_nav_from"));

        JobHost.signUp("briefing@example.com", "Bri Briefing");
        shim = JobHost.start(BriefingProfileShim.class, entry);
        next = JobHost.next(shim);
        assertEquals(GenericFragmentActivity.class.getName(), next.getComponent().getClassName());
        // getIntExtra falls back to 0 here, so reading 2 shows that the signed-in route sets the
        // accounts fragment type explicitly.
        assertEquals(2, next.getIntExtra("generic_fragment_type", 0));
        GenericFragmentActivity accounts = JobHost.start(GenericFragmentActivity.class, next);
        assertTrue(JobHost.texts(accounts), JobHost.texts(accounts).contains(accounts.getString(R.string.your_accounts)));
    }
}
