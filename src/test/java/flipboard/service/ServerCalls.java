/*
 * Helpers that the service tests share: waiting on the app's callbacks, signing up a fresh
 * account, and asking the local server directly. Each wait settles the main looper until a
 * condition holds, so asynchronous results can be checked in the test's own thread. Heard records
 * the first answer of a MessageListener, and signUp waits on one of these around createAccount.
 * Direct server calls bypass the app and return parsed JSON, so a test can check the server's view
 * of what the app did.
 */
package flipboard.service;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import com.google.gson.JsonObject;

import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import flipboard.activities.LoginActivity;
import flipboard.testing.AppHost;
import flipboard.toolbox.MessageListener;

/** Test helpers of the service tests: waiting on the app's callbacks, and asking the local server. */
final class ServerCalls {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private ServerCalls() {
    }

    /** Settles the main looper until the condition holds, for 15 seconds at most. */
    static boolean await(BooleanSupplier condition) {
        // Returns false if 15000 passes without the condition holding; callers wrap this in
        // assertTrue to fail with their own message.
        return AppHost.settleUntil(condition, 15000);
    }

    /** A listener that keeps the first message and data it hears. */
    static final class Heard<M> implements MessageListener<Object, M, Object> {
        /**
         * AtomicReference lets the callback store values that the polling condition reads, with no
         * further locking.
         */
        final AtomicReference<M> message = new AtomicReference<>();
        final AtomicReference<Object> data = new AtomicReference<>();

        @Override
        public void onMessage(Object sender, M m, Object d) {
            // Later messages are ignored, so a listener that fires more than once still reports
            // its first outcome.
            if (message.get() == null) {
                // data is set before message because waiters only watch message; once it is
                // non-null, the matching data is already there.
                data.set(d);
                message.set(m);
            }
        }

        M await() {
            // On timeout message is still null, so null is returned and the caller's comparison
            // fails.
            ServerCalls.await(() -> message.get() != null);
            return message.get();
        }
    }

    /** Brings the app to the front with a started activity, as a user opening it does. */
    static ActivityController<LoginActivity> inFront() {
        // setup() runs the activity through create, start and resume; settle then drains whatever
        // those posted to the looper.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup();
        AppHost.settle();
        return controller;
    }

    /** Signs a new account up as the create-account screen does; returns its uid. */
    static String signUp(String name) {
        // The nanoTime suffix makes the address unique per call, since the server refuses a taken
        // email; "Kim Known" becomes "kim.known" plus the time plus "@example.org".
        String email = name.toLowerCase().replace(' ', '.') + System.nanoTime() + "@example.org";
        Heard<FlipboardManager$CreateAccountMessage> created = new Heard<>();
        FlipboardManager.sharedInstance.createAccount("secret-pass", email, name, null, "flipboard", (MessageListener) created);
        // On failure the listener's data, such as the server's message, goes into the error so the
        // cause is visible.
        if (created.await() != FlipboardManager$CreateAccountMessage.SUCCEEDED) {
            throw new AssertionError("sign-up failed: " + created.data.get());
        }
        // After a successful sign-up the manager's current user is the new account, so its uid is
        // the one just created.
        return FlipboardManager.sharedInstance.currentUser.uid;
    }

    /** GET of a path of the local server, parsed as a JSON object. */
    static JsonObject get(String pathAndQuery) throws IOException {
        return call(pathAndQuery, null);
    }

    /** POST of a form body to a path of the local server, parsed as a JSON object. */
    static JsonObject post(String pathAndQuery, String form) throws IOException {
        return call(pathAndQuery, form);
    }

    /**
     * A null form makes the request a GET; a non-null form is sent as the POST body.
     */
    private static JsonObject call(String pathAndQuery, String form) throws IOException {
        return AppHost.serverJson(pathAndQuery, form);
    }
}
