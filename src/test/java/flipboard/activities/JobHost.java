/*
 * Static helpers shared by the activity job tests, all acting on Robolectric's main looper and the
 * one shared FlipboardManager user. start builds and resumes a screen without following what it
 * launches, and next then pulls each intent it started so a test can start the following screen
 * itself. settle drains posted work in a few fixed rounds, while await keeps draining for up to
 * twenty seconds until a condition holds, for work that goes out to the local server. The
 * remaining helpers read dialogs, toasts and text views from view trees, and drive the app's own
 * sign-up, follow and service sign-in paths.
 */
package flipboard.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.FlipboardManager$CreateAccountMessage;
import flipboard.testing.AppHost;
import flipboard.toolbox.MessageListener;

/**
 * Test-only helpers for the activity job tests: starting a screen from its callers' intent,
 * signing a user up through the app's own sign-up call, reading dialogs, and asking the local
 * server what it stored.
 */
final class JobHost {
    private JobHost() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static Intent intent(Class<? extends Activity> type) {
        return new Intent(app(), type);
    }

    /** Creates, starts and resumes the activity of the intent, without following what it starts. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start, postCreate, resume and visible; settle then lets work posted
        // during those callbacks run.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** The next activity the given one started, or null. */
    static Intent next(Activity activity) {
        // Each call removes the intent from the shadow's queue, so a second call returns the
        // intent started after it, or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Runs the main looper for a short while, for work the screen posts to itself. */
    static void settle() {
        // Six rounds of idling plus a 50 ms sleep, then one last idle, about 300 ms in all. This
        // lets chains of posts run and gives other threads time to post back to the main looper.
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops early, leaving the looper only partly
                // drained.
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work that goes to the local server and back. */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is 20000 ms from now. Each pass idles the looper before checking, so
        // callbacks already posted from server work are delivered first.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        // One last idle and check after the deadline, so a condition met during the final sleep
        // still passes; otherwise the assertion fails with the given label.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(what, condition.call());
    }

    /**
     * Signs a new user up the way CreateAccountActivity does (FlipboardManager.createAccount
     * against the local server) and returns the uid the server gave.
     */
    static String signUp(String email, String name) throws Exception {
        // Holds the listener's message so the polling lambda below can see when an answer has
        // arrived.
        final AtomicReference<Object> result = new AtomicReference<>();
        // Uses a fixed password that later sign-ins in the tests must repeat.
        FlipboardManager.sharedInstance.createAccount("secret-pass", email, name, null, "flipboard",
                new MessageListener<FlipboardManager, FlipboardManager$CreateAccountMessage, Object>() {
                    @Override
                    public void onMessage(FlipboardManager manager, FlipboardManager$CreateAccountMessage message, Object data) {
                        result.set(message);
                    }
                });
        // Waits for any answer, then fails unless it is SUCCEEDED, with the actual message shown
        // in the failure text.
        await("sign-up answered", () -> result.get() != null);
        assertTrue("sign-up: " + result.get(), result.get() == FlipboardManager$CreateAccountMessage.SUCCEEDED);
        settle();
        // After success the shared manager's current user is the new account, so its uid is
        // returned for building server paths.
        return FlipboardManager.sharedInstance.currentUser.uid;
    }

    /** Follows a section of the local server's data the way the topic picker adds one. */
    static Section follow(String remoteId, String title) {
        // Builds the section with the same constructor arguments MagazineJobsTest uses for a
        // magazine. It is added with the label test, then settled so work posted by addSection
        // runs.
        Section section = new Section(remoteId, title, "flipboard", null, false);
        FlipboardManager.sharedInstance.currentUser.addSection(section, "test");
        settle();
        return section;
    }

    /**
     * Links a service account the way the service sign-in screen does: ServiceLoginActivity loads
     * the server's sign-in page, the user posts the form, and the page's answer goes to the
     * screen's web view client. Returns the screen.
     */
    static ServiceLoginActivity linkService(String service, String username, String password) throws Exception {
        // Starts the screen with the service extra. The form is then posted with a plain HTTP
        // request rather than through the web view.
        ServiceLoginActivity activity = start(ServiceLoginActivity.class, intent(ServiceLoginActivity.class).putExtra("service", service));
        String answer = postLoginForm(activity, "username=" + username + "&password=" + password);
        // Hands the answer URL to the screen's web view client as the page's redirect would, then
        // waits for the screen to finish.
        shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, answer);
        await("sign-in answered", activity::isFinishing);
        return activity;
    }

    /** Posts the sign-in page's form with the given fields; returns where the page sends the web view. */
    static String postLoginForm(ServiceLoginActivity activity, String form) throws IOException {
        // Posts to whatever URL the screen last loaded into its web view.
        String page = shadowOf(activity.webView).getLastLoadedUrl();
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        // Redirects are not followed, so a 3xx answer's Location can be returned. For example, a
        // 302 gives its Location header, while a 200 gives back the page URL itself.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try {
            int code = connection.getResponseCode();
            return code / 100 == 3 ? connection.getHeaderField("Location") : page;
        } finally {
            // Closes the connection whether reading the response code succeeds or throws.
            connection.disconnect();
        }
    }

    /** The dialog in front, or null; dialogs of screens already closing don't count. */
    static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest shown dialog back to the oldest, skipping hidden dialogs and those
        // whose owner activity is finishing; a dialog with no owner counts.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            Activity owner = dialog.getOwnerActivity();
            if (dialog.isShowing() && (owner == null || !owner.isFinishing())) {
                return dialog;
            }
        }
        return null;
    }

    /** The visible texts of the dialog in front. */
    static List<String> dialogTexts() {
        Dialog dialog = dialog();
        // Returns an empty list rather than null when no dialog is up, so callers can join the
        // result straight away.
        return dialog == null ? new ArrayList<String>() : AppHost.visibleTexts(dialog.getWindow().getDecorView());
    }

    static void clickDialog(DialogAction action) {
        ((MaterialDialog) dialog()).getActionButton(action).performClick();
        settle();
    }

    /** Picks a row of the list in the dialog in front. */
    static void pickDialogRow(int position) {
        ListView list = ((MaterialDialog) dialog()).getListView();
        // The list is measured and laid out at a fixed 1000 by 2000 so the click path works on a
        // list that was never drawn. The row view is built fresh from the adapter for the click.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        settle();
    }

    /** The texts of the latest toast or message banner. */
    static String toastText() {
        // The latest toast Robolectric recorded, or null when none was shown; the visible texts of
        // its view are joined with spaces.
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        return String.join(" ", AppHost.visibleTexts(toast.getView()));
    }

    /** The texts of all text views under a view, shown or not, the app's own text views too. */
    static List<String> allTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectAll(view, texts);
        return texts;
    }

    private static void collectAll(View view, List<String> texts) {
        // Takes text from standard TextViews and from the app's TextDisplay views, without
        // checking visibility. Blank texts are dropped and the rest are trimmed.
        CharSequence text = view instanceof TextView ? ((TextView) view).getText()
                : view instanceof flipboard.gui.TextDisplay ? ((flipboard.gui.TextDisplay) view).getText() : null;
        if (text != null && text.toString().trim().length() > 0) {
            texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectAll(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The first view of the type under a view, or null. */
    static <T> T find(View view, Class<T> type) {
        // Pre-order search: the view itself is tested first, then its children left to right, so
        // the first match in tree order is returned.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String texts(Activity activity) {
        // Joins the screen's visible texts with " | " into one string.
        return String.join(" | ", AppHost.visibleTexts(activity));
    }

    /** GET on the local server, as JSON. */
    static JsonObject server(String pathAndQuery) throws IOException {
        // Passes no body, so the request is a plain GET.
        return AppHost.serverJson(pathAndQuery, null);
    }
}
