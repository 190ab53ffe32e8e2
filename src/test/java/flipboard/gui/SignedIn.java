/*
 * Signs a new reader in by driving the real first-run and create-account screens under
 * Robolectric, and also talks to the local server directly over HTTP. firstRunAndSignUp taps three
 * topics, waits for Next to start create-account for result, builds that activity itself, fills it
 * in through fillAndCreate, and hands the result back to the first run. launch then follows the
 * chain of activities started from there. pickedTopics is static shared state that other tests
 * read after sign-up. otherReader and serverCall make server-side changes the app did not cause.
 */
package flipboard.gui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import flipboard.activities.CreateAccountActivity;
import flipboard.app.R;
import flipboard.model.TopicInfo;
import flipboard.service.FlipboardManager;
import flipboard.testing.AppHost;

/**
 * A new user's way in, as the app leads it: the launcher opens the first run, the user picks topics
 * in the topic cloud and taps Next, signs up on the create-account screen against the local server,
 * and the first run builds the sections and goes home.
 */
public final class SignedIn {
    /**
     * count goes into every generated e-mail, so two sign-ups that land on the same nanoTime
     * remainder still differ.
     */
    private static int count;
    /** The titles of the topics picked on the way in, in the order they were tapped. */
    public static final List<String> pickedTopics = new ArrayList<>();

    private SignedIn() {
    }

    /** Runs the first launch and the sign-up; returns the screen the app lands on (the tabs on a phone). */
    public static Activity firstRunAndSignUp() throws Exception {
        // The app is pointed at the local server first, so the first run and the sign-up both talk
        // to it.
        Application app = AppHost.pointAtLocalServer();
        Activity firstRun = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        View root = firstRun.getWindow().getDecorView();
        List<View> topics = new ArrayList<>();
        collectTopics(root, topics);
        // The list is static, so it is cleared to drop topics recorded by an earlier test in the
        // same JVM.
        pickedTopics.clear();
        // The first three topic views in tree order are tapped, and each title is recorded before
        // its click; fewer than three visible topics throws IndexOutOfBoundsException.
        for (int i = 0; i < 3; i++) {
            pickedTopics.add(((TopicInfo) topics.get(i).getTag()).title);
            topics.get(i).performClick();
        }
        root.findViewById(R.id.category_next_button).performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Once started[0] is set, the short-circuit stops any further reads of the queue, so the
        // first start seen is kept; the wait gives up after 5000 ms.
        AppHost.settleUntil(() -> started[0] != null || (started[0] = shadowOf(firstRun).getNextStartedActivityForResult()) != null, 5000);
        ShadowActivity.IntentForResult forResult = started[0];
        // Also fails when some screen other than create-account was started.
        if (forResult == null || !forResult.intent.getComponent().getClassName().equals(CreateAccountActivity.class.getName())) {
            throw new AssertionError("Next did not open the create-account screen: " + AppHost.visibleTexts(firstRun));
        }
        // The same start is queued as a plain started activity too; taking it here stops the later
        // getNextStartedActivity call from returning the create-account intent instead of the
        // screen that follows.
        shadowOf(firstRun).getNextStartedActivity();
        // Robolectric does not run started activities by itself, so the create-account screen is
        // built from the recorded intent.
        ActivityController<CreateAccountActivity> create = Robolectric.buildActivity(CreateAccountActivity.class, forResult.intent).setup();
        fillAndCreate(create.get());
        // The result code and intent are passed back to the first run, as the framework does when
        // a screen started for result finishes.
        shadowOf(firstRun).receiveResult(forResult.intent, shadowOf(create.get()).getResultCode(), shadowOf(create.get()).getResultIntent());
        AppHost.settleUntil(firstRun::isFinishing, 10000);
        Intent next = shadowOf(firstRun).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("the first run did not go on: " + AppHost.visibleTexts(firstRun));
        }
        return launch(next);
    }

    /**
     * As AppHost.launch: starts the intent's activity and each one it starts in turn; those that
     * finish are destroyed, as the framework does (the launch screen counts the ones alive).
     */
    public static Activity launch(Intent intent) {
        Activity front = null;
        // Builds each started activity in turn and returns the last one built, even when that one
        // was finishing and has been destroyed.
        while (intent != null) {
            ActivityController<? extends Activity> controller;
            try {
                controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            controller.setup();
            AppHost.settle();
            front = controller.get();
            intent = shadowOf(front).getNextStartedActivity();
            // An intent with no component cannot be built by class name, so it ends the chain.
            if (intent != null && intent.getComponent() == null) {
                intent = null;
            }
            if (front.isFinishing()) {
                controller.pause().stop().destroy();
            }
        }
        return front;
    }

    /** Fills the create-account form with a fresh address and taps Create; returns the e-mail used. */
    public static String fillAndCreate(Activity create) {
        String email = "reader" + System.nanoTime() % 1000000 + "n" + (count++) + "@example.com";
        ((EditText) create.findViewById(R.id.create_account_edit_fullname)).setText("Test Reader");
        ((EditText) create.findViewById(R.id.create_account_edit_email)).setText(email);
        ((EditText) create.findViewById(R.id.create_account_edit_password)).setText("secret123");
        create.findViewById(R.id.create_button).performClick();
        // Waits up to 10000 ms. It then also requires that the user is logged in, because a
        // finishing screen alone does not prove the account was made.
        AppHost.settleUntil(create::isFinishing, 10000);
        if (!create.isFinishing() || FlipboardManager.sharedInstance.currentUser.isLoggedOut()) {
            throw new AssertionError("sign-up did not finish: " + AppHost.visibleTexts(create));
        }
        return email;
    }

    /**
     * Another reader, somewhere else: an account made on the local server directly, as that
     * reader's own app would make it. Returns the reader's user id.
     */
    public static String otherReader(String name) throws Exception {
        String email = name.toLowerCase().replace(' ', '.') + System.nanoTime() % 1000000 + "@example.com";
        com.google.gson.JsonObject created = serverCall("/v1/flipboard/create/0",
                "email=" + java.net.URLEncoder.encode(email, "UTF-8") + "&password=secret123&realName=" + java.net.URLEncoder.encode(name, "UTF-8"));
        return created.getAsJsonObject("userInfo").get("userid").getAsString();
    }

    /** A call to the local server (a POST with the form), as another reader's app makes it; returns the answer. */
    public static com.google.gson.JsonObject serverCall(String path, String form) throws Exception {
        com.google.gson.JsonObject answer = new com.google.gson.JsonParser().parse(serverText(path, form)).getAsJsonObject();
        // An answer whose success field is false fails the test with the path and the answer. If
        // the field is missing, get returns null and the call throws NullPointerException.
        if (!answer.get("success").getAsBoolean()) {
            throw new AssertionError(path + ": " + answer);
        }
        return answer;
    }

    /** The local server's answer to a POST with the form, as text (feeds come as a stream of objects). */
    public static String serverText(String path, String form) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(AppHost.server().getBaseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The form body is written before getInputStream sends the request; a non-2xx status makes
        // getInputStream throw IOException.
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        try (java.io.InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    private static void collectTopics(View view, List<View> out) {
        // A topic view is recognised by its TopicInfo tag. A hidden view is skipped, but unlike
        // Screens its children are still visited.
        if (view.getVisibility() == View.VISIBLE && view.getTag() instanceof TopicInfo) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTopics(group.getChildAt(i), out);
            }
        }
    }
}
