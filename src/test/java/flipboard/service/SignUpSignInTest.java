/*
 * Exercises account flows through FlipboardManager and the local server. createAccount and login2
 * report to a MessageListener; ServerCalls.Heard records the message and its data, and await
 * returns the message. restartToFirstRun serves as sign-out, after which the current user's uid is
 * "0" and it has no flipboard account. Sign-in on the screen fills LoginActivity's two fields and
 * clicks its button. Success is read from the activity finishing, and a refusal from a dialog
 * tagged "error".
 */
package flipboard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import flipboard.activities.LoginActivity;
import flipboard.app.R;
import flipboard.gui.dialog.BaseDialogFragment;
import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;
import flipboard.testing.AppHost;
import flipboard.toolbox.MessageListener;

/**
 * The whole sign-up and sign-in path through the app's own code and the local server: a new account is signed
 * up as the create-account screen does it, the user signs out as settings does it, signs in again
 * on the sign-in screen, and a section's items load into the Section. Then the refusals: a wrong
 * password, a taken email and a sign-in during maintenance.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpSignInTest {

    @Test
    public void signUpSignInAndLoadASection() throws Exception {
        AppHost.pointAtLocalServer();
        AppHost.settle();
        FlipboardManager manager = FlipboardManager.sharedInstance;
        // nanoTime makes the email unique on each run, since the server refuses an email already
        // taken, as the second test shows.
        String email = "robin" + System.nanoTime() + "@example.org";
        // the password is posted, never put in an address the app asks for
        List<String> urls = java.util.Collections.synchronizedList(new ArrayList<>());
        NetworkManager.instance.httpClient.interceptors().add(chain -> {
            // Records the URL of every request the client sends, so the checks after sign-in can
            // look for the login path and the password.
            urls.add(chain.request().urlString());
            return chain.proceed(chain.request());
        });

        ServerCalls.Heard<FlipboardManager$CreateAccountMessage> created = new ServerCalls.Heard<>();
        manager.createAccount("secret-pass", email, "Robin Reader", null, "flipboard", (MessageListener) created);
        created.await();
        // On failure the assertion message shows the data that came back with the result.
        assertEquals(String.valueOf(created.data.get()), FlipboardManager$CreateAccountMessage.SUCCEEDED, created.message.get());
        String uid = manager.currentUser.uid;
        // "0" is the uid of a signed-out user, as seen after restartToFirstRun, so a real account
        // must have another.
        assertNotEquals("0", uid);
        assertEquals("Robin Reader", manager.currentUser.getAccount("flipboard").getName());

        manager.restartToFirstRun(null);
        AppHost.settle();
        assertEquals("0", manager.currentUser.uid);
        assertNull(manager.currentUser.getAccount("flipboard"));

        Activity login = signInOnScreen(email, "secret-pass");
        // The screen finishes only on success, and the uid must match the one created, so it is
        // the same account.
        assertTrue("sign-in screen never finished", ServerCalls.await(login::isFinishing));
        assertEquals(uid, manager.currentUser.uid);
        assertEquals("Robin Reader", manager.currentUser.getAccount("flipboard").getName());
        // FlipboardLoginRequest puts only the user name and forceRegister in the URL and posts the
        // password as "password=" in the body, which these two checks confirm.
        assertTrue(String.valueOf(urls), urls.toString().contains("/v1/flipboard/login"));
        assertFalse(String.valueOf(urls), urls.toString().contains("secret-pass"));

        Section section = new Section("flipboard/topic/technology", "Technology", "flipboard", null, false);
        AtomicReference<Object> ended = new AtomicReference<>();
        // The listener keeps END_UPDATE's data; the wait that follows relies on that data being
        // non-null.
        section.addObserver((MessageListener<Section, Section$Message, Object>) (sender, message, data) -> {
            if (message == Section$Message.END_UPDATE) {
                ended.set(data);
            }
        });
        // The test requires fetchItems to return true before it waits for the update to end.
        assertTrue(section.fetchItems(true, null, null));
        assertTrue("no END_UPDATE", ServerCalls.await(() -> ended.get() != null));

        List<String> titles = new ArrayList<>();
        for (FeedItem item : section.items) {
            titles.add(item.title);
        }
        assertTrue(titles.toString(), titles.contains("A phone that lasts a week on one charge"));
        assertEquals("Technology", section.getTitle());
    }

    @Test
    public void wrongPasswordAndTakenEmailAreRefused() throws Exception {
        AppHost.pointAtLocalServer();
        AppHost.settle();
        FlipboardManager manager = FlipboardManager.sharedInstance;
        ServerCalls.signUp("Kim Known");
        // The email is read back from the signed-up account's service entry, since
        // ServerCalls.signUp chose it.
        String email = manager.currentUser.getAccount("flipboard").userService.email;
        manager.restartToFirstRun(null);
        AppHost.settle();

        Activity login = signInOnScreen(email, "not-the-password");
        // A wrong password shows the error dialog with the server's message, leaves the screen
        // open and keeps the user signed out.
        assertTrue(ServerCalls.await(() -> errorDialog(login) != null));
        assertEquals("The email, user name or password is not right.", errorDialog(login).message);
        assertFalse(login.isFinishing());
        assertEquals("0", manager.currentUser.uid);

        ServerCalls.Heard<FlipboardManager$CreateAccountMessage> again = new ServerCalls.Heard<>();
        // Signing up again with the taken email must fail with the server's message as data, and
        // must leave the user signed out.
        manager.createAccount("other-pass", email, "Kim Again", null, "flipboard", (MessageListener) again);
        assertEquals(FlipboardManager$CreateAccountMessage.FAILED_WITH_MESSAGE, again.await());
        assertEquals("An account with this email address already exists.", again.data.get());
        assertEquals("0", manager.currentUser.uid);
        assertNull(manager.currentUser.getAccount("flipboard"));

        // while the server is down for maintenance (418) the right password gets no further
        ServerCalls.Heard<FlipboardManager$LoginMessage> down = new ServerCalls.Heard<>();
        // The finally block turns maintenance off even when the wait fails, so the server is left
        // serving.
        AppHost.server().setMaintenance(true, null);
        try {
            manager.login2(email, "secret-pass", false, (MessageListener) down);
            assertEquals(FlipboardManager$LoginMessage.FAILED_WITH_MESSAGE, down.await());
        } finally {
            AppHost.server().setMaintenance(false, null);
        }
        assertEquals("Down for maintenance", down.data.get());
        assertEquals("0", manager.currentUser.uid);
    }

    private static Activity signInOnScreen(String email, String password) {
        // setup takes the screen through create, start and resume, so its fields and button exist
        // before they are filled and clicked.
        Activity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    private static BaseDialogFragment errorDialog(Activity activity) {
        // The cast to FragmentActivity reaches the support fragment manager; the result is null
        // while no dialog tagged "error" is shown.
        return (BaseDialogFragment) ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("error");
    }
}
