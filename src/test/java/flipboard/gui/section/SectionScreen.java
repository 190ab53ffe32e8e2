/*
 * Shared helpers that drive the section screen in Robolectric tests against the local server.
 * signIn must run first: it makes a new account through the server, saves the followed sections as
 * the user's state, then logs the app in and waits for the refresh to finish. open and launch read
 * currentUser, so they depend on that sign-in. Every wait goes through settleUntil, which keeps
 * running the main looper until a condition holds. The remaining helpers walk view trees for texts
 * or views of a type, and post forms to the server.
 */
package flipboard.gui.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import flipboard.activities.SectionActivity;
import flipboard.gui.TextDisplay;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$LoginMessage;
import flipboard.service.Section;
import flipboard.testing.AppHost;

/**
 * Test helpers for the section screen: a reader signed in the way a returning user signs in, and a
 * section opened the way the app opens one (the section registered as hidden when the user does
 * not follow it, then its launch intent).
 */
final class SectionScreen {
    /**
     * Counts accounts made in this run; together with System.nanoTime it keeps each sign-up email
     * unique.
     */
    private static int accounts;
    /**
     * Keeps each launched activity's controller so close can drive its lifecycle; the weak keys
     * stop the map from holding on to activities.
     */
    private static final java.util.Map<SectionActivity, ActivityController<SectionActivity>> controllers = new java.util.WeakHashMap<>();

    /**
     * Only static helpers; never instantiated.
     */
    private SectionScreen() {
    }

    /**
     * Makes an account on the local server that follows the given sections, then signs the app in
     * with it through FlipboardManager's sign-in, and waits for its state.
     */
    static void signIn(String... followed) throws IOException {
        String base = AppHost.server().getBaseUrl();
        // An address such as reader1-<nanos>@example.local, so the server never sees the same
        // address twice.
        String email = "reader" + (++accounts) + "-" + System.nanoTime() + "@example.local";
        JsonObject created = post(base + "/v1/flipboard/create/0", "email=" + enc(email) + "&password=secret1&realName=" + enc("Sam Reader"));
        assertTrue(created.toString(), created.get("success").getAsBoolean());
        String uid = created.getAsJsonObject("userInfo").get("userid").getAsString();
        // For one followed id X this builds
        // {"tocSections":[{"remoteid":"X","service":"flipboard"}]}; an empty argument list gives
        // an empty list.
        StringBuilder toc = new StringBuilder("{\"tocSections\":[");
        for (int i = 0; i < followed.length; i++) {
            toc.append(i > 0 ? "," : "").append("{\"remoteid\":\"").append(followed[i]).append("\",\"service\":\"flipboard\"}");
        }
        toc.append("]}");
        // The state is saved on the server before login, so the app reads the followed sections
        // while it signs in.
        JsonObject put = post(base + "/v1/social/putState/" + uid + "?type=user&revision=-1", "data=" + enc(toc.toString()));
        assertTrue(put.toString(), put.get("success").getAsBoolean());

        final AtomicReference<Object> outcome = new AtomicReference<>();
        // The callback only records the message; whether the login succeeded is checked after the
        // wait.
        FlipboardManager.sharedInstance.login2(email, "secret1", false, (sender, message, data) -> outcome.set(message));
        // signed in once the state is in and the sections it names have been loaded
        settleUntil(() -> outcome.get() != null && FlipboardManager.sharedInstance.currentUser.userState != null
                && !FlipboardManager.sharedInstance.isRefreshing() && !FlipboardManager.sharedInstance.currentUser.coverStoriesSection.isLoading);
        // If the ten-second wait ran out with no message, outcome is still null and this check
        // fails.
        assertEquals(FlipboardManager$LoginMessage.SUCCEEDED, outcome.get());
        // what the app put off for a moment after the load (the cover stories' next page) runs too
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        // The wait is repeated, since the delayed work may start another refresh or load.
        settleUntil(() -> !FlipboardManager.sharedInstance.isRefreshing() && !FlipboardManager.sharedInstance.currentUser.coverStoriesSection.isLoading);
    }

    /** Opens the section as the app does and waits until its first pages are built. */
    static SectionActivity open(String remoteId) {
        // The sign-in must have happened, because launch reads the current user.
        SectionActivity activity = launch(remoteId, null);
        final SectionFragment fragment = activity.sectionFragment;
        // The wait ends once at least one group exists and the fragment has stopped adding pages.
        settleUntil(() -> fragment.groups != null && !fragment.groups.isEmpty() && !fragment.addingPages.get());
        return activity;
    }

    /** Starts the section screen and lets it settle, without waiting for pages. */
    static SectionActivity launch(String remoteId, Bundle from) {
        FlipboardManager fm = FlipboardManager.sharedInstance;
        // A section the user does not follow is added as hidden, so the launch intent has a
        // registered section to refer to.
        Section section = fm.currentUser.getSectionByRemoteId(remoteId);
        if (section == null) {
            section = new Section(remoteId, null, "flipboard", null, false);
            fm.currentUser.addHiddenSection(section);
        }
        Intent intent = section.createLaunchIntent(org.robolectric.RuntimeEnvironment.getApplication(), from);
        // Robolectric's setup takes the activity through create, start and resume before it is
        // returned.
        ActivityController<SectionActivity> controller = Robolectric.buildActivity(SectionActivity.class, intent).setup();
        // Stored so close can reach the controller later.
        controllers.put(controller.get(), controller);
        // The condition is already true, so this only runs the main looper's queued work, with no
        // waiting.
        settleUntil(() -> true);
        return controller.get();
    }

    /** Closes the section screen the way the user leaves it: paused, stopped and destroyed. */
    static void close(SectionActivity activity) {
        activity.finish();
        // Only activities opened through launch are in the map; finish comes before pausing,
        // stopping and destroying.
        controllers.remove(activity).pause().stop().destroy();
        settleUntil(() -> true);
    }

    /** Runs the main looper until the condition holds (ten seconds at most). */
    static void settleUntil(BooleanSupplier condition) {
        // When the ten seconds run out, the method returns quietly without failing, so callers
        // must assert the state they need.
        long end = System.currentTimeMillis() + 10000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Queued work runs before the first check, so a condition met by that work ends the wait
        // at once.
        looper.idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                // The short sleep gives background threads, such as network calls, time to post
                // their results to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and gives up at once, leaving the condition
                // unchecked.
                Thread.currentThread().interrupt();
                return;
            }
            looper.idle();
        }
        // Runs anything posted by the work that made the condition true, before the caller looks
        // at the state.
        looper.idle();
    }

    /** The page view at the index of the fragment's flip view. */
    static SectionPage page(SectionFragment fragment, int index) {
        View view = fragment.flipView.getChildViewAt(index);
        // getChildViewAt can give null for an index with no page; the assertion names that index.
        assertNotNull("no page " + index, view);
        return (SectionPage) view;
    }

    /** The texts of the text views under a view, visible or not, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Text is taken from both TextView and the app's TextDisplay; texts are trimmed, and blank
        // ones are skipped.
        if (view instanceof TextView || view instanceof TextDisplay) {
            CharSequence text = view instanceof TextView ? ((TextView) view).getText() : ((TextDisplay) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        // Parents come before their children, and children are visited in index order, which makes
        // the order depth-first.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Views of the given type under a view. */
    static <T> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        find(view, type, found);
        return found;
    }

    private static <T> void find(View view, Class<T> type, List<T> found) {
        // The starting view itself is included when it matches the type.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    static JsonObject post(String url, String form) throws IOException {
        // The whole reply must be a JSON object, error replies included; a body that is not an
        // object makes getAsJsonObject throw.
        return new JsonParser().parse(postText(url, form)).getAsJsonObject();
    }

    /** The local server's answer to a form post, as text. */
    static String postText(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // For status 400 and above the error stream is read instead, so the server's error body
        // comes back as text rather than as an exception.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The items of a section as the local server builds it for the signed-in user, as text. */
    static String feedOnServer(String remoteId) throws IOException {
        String uid = FlipboardManager.sharedInstance.currentUser.uid;
        // The section id is form-encoded into the updateFeed request for the current user.
        return postText(AppHost.server().getBaseUrl() + "/v1/users/updateFeed/" + uid, "sections=" + enc(remoteId));
    }

    static String enc(String s) throws IOException {
        // Form encoding, with spaces as '+'; UnsupportedEncodingException is an IOException, which
        // is why callers declare it.
        return URLEncoder.encode(s, "UTF-8");
    }
}
