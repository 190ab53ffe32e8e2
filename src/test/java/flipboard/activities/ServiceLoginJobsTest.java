/*
 * Drives the service sign-in screen end to end against the local server that setUp points the app
 * at before each test. The web path is checked by reading the URL the activity's WebView loaded,
 * and by feeding the page's custom-scheme answers straight into the WebView's client. The native
 * path fills the app's own user name and password fields and clicks sign-in. Each job then checks
 * the activity's finish state and result code, the current user's linked account and, where it
 * matters, the server's copy of the user info.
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
import android.net.Uri;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.testing.AppHost;

/**
 * Signing in to an outside service from the app: the server's web sign-in page (and its cancel and
 * error answers) and the native form.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceLoginJobsTest {

    @Before
    public void setUp() throws Exception {
        // Must run before any test signs up or links, since every request in these jobs goes to
        // that server.
        AppHost.pointAtLocalServer();
    }

    /** Job: the web sign-in links the service account and opens its section. */
    @Test
    public void webSignInLinksServiceAndOpensItsSection() throws Exception {
        String uid = JobHost.signUp("linker@example.com", "Lin Linker");
        ServiceLoginActivity activity = JobHost.linkService("socialnet", "riley", "socialnet-pass");

        // The loaded page's path names the user id and its query names the service, so a wrong
        // user or service shows here rather than only in the later account checks.
        Uri page = Uri.parse(shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals("/v1/users/services/" + uid, page.getPath());
        assertEquals("socialnet", page.getQueryParameter("loginService"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(FlipboardManager.sharedInstance.currentUser.getAccount("socialnet"));
        // The server's user info for this uid must carry sn-501 once linked, which shows the link
        // reached the server and not only the local user.
        assertTrue(JobHost.server("/v1/flipboard/userInfo/" + uid).toString().contains("sn-501"));

        // A null intent here means nothing was started after the link, so no section was opened.
        Intent section = JobHost.next(activity);
        assertNotNull("service section opened", section);
        assertEquals(SectionActivity.class.getName(), section.getComponent().getClassName());
    }

    /** The page's answers: cancel closes quietly; a refusal shows its message and links nothing. */
    @Test
    public void webSignInCancelAndRefusal() throws Exception {
        JobHost.signUp("canceller@example.com", "Cal Canceller");
        ServiceLoginActivity activity = JobHost.start(ServiceLoginActivity.class,
                JobHost.intent(ServiceLoginActivity.class).putExtra("service", "socialnet"));
        String answer = JobHost.postLoginForm(activity, "cancel=1");
        assertTrue(answer, answer.startsWith("flipboard://yoyo?json="));
        // Handing that URL to the WebView client does what a page navigation would; the client
        // must close the screen and leave the account unlinked.
        shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, answer);
        assertTrue(activity.isFinishing());
        assertNull(FlipboardManager.sharedInstance.currentUser.getAccount("socialnet"));

        activity = JobHost.start(ServiceLoginActivity.class,
                JobHost.intent(ServiceLoginActivity.class).putExtra("service", "socialnet"));
        // Uri.encode escapes the JSON's quotes, braces and spaces so it survives as one query
        // value; success false with a displaymessage is the refusal case.
        String refusal = "flipboard://yoyo?json=" + Uri.encode("{\"success\":false,\"errorcode\":1105,\"displaymessage\":\"Account locked.\"}");
        shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, refusal);
        // Settling lets the dialog the refusal raises appear before its texts are read.
        JobHost.settle();
        String texts = String.join(" | ", JobHost.dialogTexts());
        assertTrue(texts, texts.contains("Account locked."));
        assertNull(FlipboardManager.sharedInstance.currentUser.getAccount("socialnet"));
    }

    /** Job: a service with native sign-in takes user name and password in the app's own form. */
    @Test
    public void nativeSignInLinksReadLater() throws Exception {
        JobHost.signUp("native@example.com", "Nat Native");
        ServiceLoginActivity activity = JobHost.start(ServiceLoginActivity.class,
                JobHost.intent(ServiceLoginActivity.class).putExtra("service", "readlater").putExtra("viewSectionAfterSuccess", false));
        // With both fields empty the sign-in button starts disabled; once both hold text it is
        // enabled.
        assertFalse(activity.findViewById(R.id.login_button).isEnabled());

        ((EditText) activity.findViewById(R.id.username)).setText("riley");
        ((EditText) activity.findViewById(R.id.password)).setText("wrong-pass");
        assertTrue(activity.findViewById(R.id.login_button).isEnabled());
        activity.findViewById(R.id.login_button).performClick();
        // The wrong password's answer comes back after the click returns, so the test waits for a
        // dialog rather than asserting at once.
        JobHost.await("refused", () -> JobHost.dialog() != null);
        assertTrue(String.join(" | ", JobHost.dialogTexts()).contains(activity.getString(R.string.generic_login_err_msg)));
        // A refused native sign-in leaves the screen open, which the second attempt below relies
        // on.
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.password)).setText("readlater-pass");
        activity.findViewById(R.id.login_button).performClick();
        // Success is seen as the screen finishing; only then are its OK result and the linked
        // account checked.
        JobHost.await("signed in", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(FlipboardManager.sharedInstance.currentUser.getAccount("readlater"));
    }

    /** A start without a service closes at once. */
    @Test
    public void missingServiceCloses() throws Exception {
        // An intent with no service extra must leave the screen finishing straight after start.
        assertTrue(JobHost.start(ServiceLoginActivity.class, JobHost.intent(ServiceLoginActivity.class)).isFinishing());
    }
}
