/*
 * Test helper shared by the app's tests. One local server is created lazily and kept for the JVM.
 * Every activity launch starts is recorded so that closeAll can tear it down. settle and
 * settleUntil poll the main looper with 50 ms sleeps between rounds, so work from background
 * threads can post back. Call pointAtLocalServer before the app reads its server settings. launch,
 * visibleTexts and screenshot work on activities, and serverJson talks to the server directly.
 */
package flipboard.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import flipboard.localserver.LocalServer;

/**
 * Runs the app in its host the way the framework starts it: the manifest's Application, then an
 * activity from an intent, following each activity it starts, with the main looper run until the
 * screen settles. The app is pointed at a local server.
 */
public final class AppHost {
    /**
     * Shared by all tests in the JVM and never stopped here, so its counters and maintenance state
     * carry from one test to the next.
     */
    private static LocalServer server;

    private AppHost() {
    }

    /** The local content and ad server, started once per test JVM on a free loopback port. */
    public static synchronized LocalServer server() throws IOException {
        if (server == null) {
            // Port 0 lets the system pick a free port. start returns the server, which is what
            // gets kept.
            server = new LocalServer(0).start();
        }
        return server;
    }

    /** Points the app's server settings at the local server. */
    public static Application pointAtLocalServer() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        String url = server().getBaseUrl();
        // commit writes synchronously, so both base URLs are in place before any later code in the
        // test reads the settings.
        app.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE).edit()
                .putString("server_baseurl", url)
                .putString("adserver_baseurl", url)
                .commit();
        return app;
    }

    /** Starts the activity the intent names, then each activity it starts in turn; returns the one in front. */
    public static Activity launch(Intent intent) {
        Activity front = null;
        // Follows a chain of starts. For example, if the first screen starts a second one and that
        // one starts nothing, two activities are set up and the second is returned.
        while (intent != null) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(intent), intent);
            // Recorded so closeAll can close it later, even if the test never does.
            launched.add(controller);
            // setup takes the activity through create, start and resume until it is visible.
            controller.setup();
            settle();
            front = controller.get();
            // Takes only the oldest activity start still queued. Any others stay queued on that
            // activity's shadow.
            intent = shadowOf(front).getNextStartedActivity();
            // An intent with no component cannot be mapped to an activity class, so the chain
            // stops there and the current activity is returned.
            if (intent != null && intent.getComponent() == null) {
                intent = null;
            }
        }
        return front;
    }

    private static final List<ActivityController<? extends Activity>> launched = new ArrayList<>();

    /**
     * Pauses, stops and destroys every activity launch started in this test, newest first, so that
     * nothing a test's screens subscribed to lives on into the next test (call it from an @After).
     */
    public static void closeAll() {
        // Goes from last to first, so later screens close before the ones that started them.
        for (int i = launched.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = launched.get(i);
            // Only activities belonging to the current Application object are closed. The others
            // are simply dropped when the list is cleared.
            if (controller.get().getApplication() == RuntimeEnvironment.getApplication()) {
                controller.close();
            }
        }
        launched.clear();
        // Runs the callbacks that closing the activities posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and the background work it waits on until nothing is left to do now. */
    public static void settle() {
        // Always does 20 rounds of idle then 50 ms sleep, about one second in all. It never ends
        // early, so background threads get time to post results.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set for the caller and stops without the final idle.
                Thread.currentThread().interrupt();
                return;
            }
        }
        // Runs whatever arrived during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper as settle does until the condition holds or timeoutMs passed; returns whether it holds. */
    public static boolean settleUntil(java.util.function.BooleanSupplier condition, long timeoutMs) {
        // Time is counted in 50 ms steps, so a 5000 ms timeout allows at most 100 rounds. Slow
        // idles make the real wait longer. The condition is checked before each round, so the loop
        // stops as soon as it holds.
        for (long waited = 0; waited < timeoutMs && !condition.getAsBoolean(); waited += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        // One more idle and a fresh check, so a condition made true by the last round, or by the
        // final idle itself, still counts.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Needs an intent with an explicit component. The class is loaded by that component's
            // class name.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the visible text views in the activity's window, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** The texts of the visible text views under the view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // Anything not VISIBLE, whether INVISIBLE or GONE, hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts are trimmed and blank ones skipped, so "  Done " is added as "Done" and "   "
            // is not added.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        // Depth-first, with a parent's own text before its children's in child order. That order
        // is what layout order means here.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // A window not yet laid out has width 0, so the display size is used in its place.
        int width = root.getWidth() > 0 ? root.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
        int height = root.getHeight() > 0 ? root.getHeight() : activity.getResources().getDisplayMetrics().heightPixels;
        // The root is measured and laid out at exactly that size first, so draw has bounds to work
        // with.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates missing parent folders so the output stream can be opened.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A GET (form null) or form POST to a path of the local server, its reply parsed as a JSON object. */
    public static JsonObject serverJson(String pathAndQuery, String form) throws IOException {
        // pathAndQuery is appended as it is, so it must begin with a slash.
        HttpURLConnection c = (HttpURLConnection) new URL(AppHost.server().getBaseUrl() + pathAndQuery).openConnection();
        if (form != null) {
            // setDoOutput turns the request into a POST. The form is sent UTF-8 encoded.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // For status 400 and above the error stream is read, so error replies are parsed as JSON
        // too.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads in 8 KB chunks until read stops returning data.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // getAsJsonObject throws if the reply is valid JSON but not an object.
            return new JsonParser().parse(new String(out.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            // Runs even when reading or parsing fails.
            c.disconnect();
        }
    }
}
