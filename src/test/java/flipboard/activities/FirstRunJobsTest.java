/*
 * Drives the first-run flow end to end under Robolectric against a local server. Each test opens
 * FirstRunActivity, or launches the app, then turns its vertical pager to the topic picker. It
 * taps topic labels, which it finds by walking the view tree, and presses the picker's next
 * button. Outcomes are read from the activity shadow's queue of started intents, from toasts, from
 * the shared FlipboardManager user's sections, and from JSON fetched back from the server.
 * JobHost.settle covers work the screen posts to its own looper, while JobHost.await polls for
 * work that makes a server round trip.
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.testing.AppHost;
import flipboard.util.FlipboardNavigator;
import fr.castorflex.android.verticalviewpager.VerticalViewPager;

/**
 * First run after the start (AppStartTest): the topic picker and its minimum, and finishing first
 * run with the chosen topics into the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunJobsTest {

    /**
     * Runs before each test so the app's requests in every test go to the local server that the
     * assertions later read back from.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.pointAtLocalServer();
    }

    /** The first-run screen as LaunchActivity opens it, turned to the topic picker page. */
    private static FirstRunActivity openTopicPicker() {
        // Starts the screen directly with a bare intent. The picker is the pager's second page, so
        // the pager is moved to index 1 and the looper is settled so the fragment is attached
        // before its fields are read.
        FirstRunActivity activity = JobHost.start(FirstRunActivity.class, JobHost.intent(FirstRunActivity.class));
        VerticalViewPager pager = (VerticalViewPager) activity.findViewById(R.id.vertical_pager);
        pager.setCurrentItem(1);
        JobHost.settle();
        return activity;
    }

    private static TopicPickerFragment picker(FirstRunActivity activity) {
        // Reads the fragment through the pager adapter rather than the fragment manager; it is the
        // same page openTopicPicker scrolled to.
        return (TopicPickerFragment) ((FirstRunPagerAdapter) activity.pager.getAdapter()).getSecondPage();
    }

    /** Taps the topic with this title in the cloud. */
    private static void tapTopic(TopicPickerFragment picker, String title) {
        // Collects every text view whose trimmed text equals the title, ignoring case, and clicks
        // the first one. If the cloud shows no such label, the assert fails with the title in its
        // message instead of get(0) throwing.
        List<View> found = new ArrayList<>();
        find(picker.topicCloud, title, found);
        assertFalse("topic " + title + " shown", found.isEmpty());
        found.get(0).performClick();
        JobHost.settle();
    }

    /**
     * Depth-first walk that appends matches in tree order, so a parent's match comes before its
     * children's. A group is checked itself before its children, and String.valueOf turns a null
     * text into the string null, so such views never match a real title.
     */
    private static void find(View view, String text, List<View> found) {
        if (view instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) view).getText()).trim())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    /** Rule: a new user must follow the configured minimum of topics before going on. */
    @Test
    public void topicPickerNeedsMinimum() throws Exception {
        FirstRunActivity activity = openTopicPicker();
        TopicPickerFragment picker = picker(activity);
        // The minimum is read from the cloud, not hard-coded. It must be at least 2 so that
        // picking one fewer than the minimum below still picks something.
        int minimum = picker.topicCloud.minimumTopicCount;
        assertTrue("minimum " + minimum, minimum >= 2);
        // Nothing is picked yet, so the format string gets the full minimum; with a minimum of 3,
        // for example, the message asks for 3 more topics.
        String followMore = String.format(activity.getString(R.string.first_launch_follow_n_more_topics), minimum);

        // Pressing next with nothing selected must show that toast and start no activity.
        picker.nextButton.performClick();
        JobHost.settle();
        assertEquals(followMore, JobHost.toastText());
        assertNull(JobHost.next(activity));

        // Picks minimum - 1 topics, with Technology first and Science after it; with a minimum of
        // 2 that is just Technology, one short.
        for (int i = 0; i < minimum - 1; i++) {
            tapTopic(picker, i == 0 ? "Technology" : "Science");
        }
        picker.nextButton.performClick();
        JobHost.settle();
        // Being one short of the minimum still blocks. The cloud keeps the picks, so the selected
        // count stays at minimum - 1.
        assertNull("too few topics goes nowhere", JobHost.next(activity));
        assertEquals(minimum - 1, picker.topicCloud.getSelectedTopics().size());
    }

    /**
     * Job: a new user picks topics, creates an account when asked, and first run ends in the home
     * screen with those topics as sections, stored on the server.
     */
    @Test
    public void pickedTopicsFinishFirstRunIntoHome() throws Exception {
        // Three picks meet the minimum, so next goes on to account creation instead of showing the
        // toast.
        FirstRunActivity activity = openTopicPicker();
        TopicPickerFragment picker = picker(activity);
        tapTopic(picker, "Technology");
        tapTopic(picker, "Science");
        tapTopic(picker, "Travel");
        picker.nextButton.performClick();
        JobHost.settle();

        // The account screen is started for a result. The same intent is later handed back through
        // receiveResult, so first run sees the answer as the reply to its own request.
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("account requested", request);
        assertEquals(7737, request.requestCode);
        Intent signUp = request.intent;
        // The same intent must also be the next started activity, must target
        // CreateAccountActivity, and must carry in_first_launch set to true.
        assertEquals(signUp, JobHost.next(activity));
        assertEquals(CreateAccountActivity.class.getName(), signUp.getComponent().getClassName());
        assertTrue(signUp.getBooleanExtra("in_first_launch", false));

        // The form is started by hand from the captured intent, because JobHost.start does not
        // follow what the first-run screen launches.
        CreateAccountActivity form = JobHost.start(CreateAccountActivity.class, signUp);
        ((EditText) form.findViewById(R.id.create_account_edit_email)).setText("first@example.com");
        ((EditText) form.findViewById(R.id.create_account_edit_password)).setText("secret1");
        ((EditText) form.findViewById(R.id.create_account_edit_fullname)).setText("First Runner");
        // Settles so anything posted by the text changes runs before the create button is clicked.
        JobHost.settle();
        form.findViewById(R.id.create_button).performClick();
        // Account creation goes to the local server, so this polls until the form finishes rather
        // than settling for a fixed time.
        JobHost.await("account created", form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // Feeds the form's result code and data back to the first-run activity as its activity
        // result; first run then has to finish itself.
        shadowOf(activity).receiveResult(signUp, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        JobHost.await("first run finished", activity::isFinishing);

        List<String> remoteIds = new ArrayList<>();
        // Sections are read from the shared FlipboardManager user. Science is not checked here; it
        // is checked on the server below.
        for (Section section : FlipboardManager.sharedInstance.currentUser.sections) {
            remoteIds.add(section.tocSection.remoteid);
        }
        assertTrue(remoteIds.toString(), remoteIds.contains("flipboard/topic/technology"));
        assertTrue(remoteIds.toString(), remoteIds.contains("flipboard/topic/travel"));
        // First launch must be over once first run has finished.
        assertFalse(LaunchActivity.isFirstLaunch());

        // The intent first run started on finishing is launched through AppHost and must land on
        // MainActivity.
        Intent launch = JobHost.next(activity);
        assertNotNull(launch);
        Activity home = AppHost.launch(launch);
        assertEquals(MainActivity.class, home.getClass());

        // The user's state reaches the server asynchronously, so the getState answer is polled
        // until it lists the Science topic.
        String uid = FlipboardManager.sharedInstance.currentUser.uid;
        JobHost.await("state stored", () -> JobHost.server("/v1/social/getState/" + uid + "?type=user").toString()
                .contains("flipboard/topic/science"));
    }

    /** Job: signing in from first run ends first launch; the next start reaches home with the user's sections. */
    @Test
    public void signInFromFirstRunEndsFirstLaunch() throws Exception {
        // Prepares an existing account that follows Travel, then clears the local user. The
        // launcher intent therefore opens first run, as the cast below requires.
        JobHost.signUp("back@example.com", "Bo Back");
        JobHost.follow("flipboard/topic/travel", "Travel");
        FlipboardManager.sharedInstance.clearUser();
        Intent launcher = JobHost.app().getPackageManager().getLaunchIntentForPackage(JobHost.app().getPackageName());
        FirstRunActivity first = (FirstRunActivity) AppHost.launch(launcher);

        // Calls the sign-in handler with no view and takes the login intent it starts.
        first.onSignInClicked(null);
        Intent signIn = JobHost.next(first);
        LoginActivity login = JobHost.start(LoginActivity.class, signIn);
        ((EditText) login.findViewById(R.id.login_username)).setText("back@example.com");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret-pass");
        login.findViewById(R.id.login_button).performClick();
        JobHost.await("signed in", login::isFinishing);
        // Only the result code is passed back, with no data intent.
        shadowOf(first).receiveResult(signIn, shadowOf(login).getResultCode(), null);
        JobHost.await("first run closed", first::isFinishing);

        // Launching again from the same launcher intent must now reach home. The user's sections,
        // reloaded after clearUser, must include Travel, which was followed before sign-out.
        assertEquals(MainActivity.class, AppHost.launch(launcher).getClass());
        List<String> remoteIds = new ArrayList<>();
        for (Section section : FlipboardManager.sharedInstance.currentUser.sections) {
            remoteIds.add(section.tocSection.remoteid);
        }
        assertTrue(remoteIds.toString(), remoteIds.contains("flipboard/topic/travel"));
    }

    /**
     * Job: the in-app topic picker for a signed-in user offers the server's recommended topics,
     * asks for no minimum, and follows the picked ones.
     */
    @Test
    public void inAppTopicPickerFollowsPickedTopics() throws Exception {
        // Signs a user in, then reaches the picker from another screen through FlipboardNavigator
        // with the profile key.
        JobHost.signUp("picker@example.com", "Pip Picker");
        AboutActivity front = JobHost.start(AboutActivity.class, JobHost.intent(AboutActivity.class));
        FlipboardNavigator.openFragmentFrom(front, "profile");
        Intent intent = JobHost.next(front);
        // Pins the fragment type extra of the navigator's intent to 11. The intent is then hosted
        // in GenericFragmentActivity, where the fragment sits under the generic_fragment tag.
        assertEquals(11, intent.getIntExtra("generic_fragment_type", 0));
        GenericFragmentActivity host = JobHost.start(GenericFragmentActivity.class, intent);
        TopicPickerFragment picker = (TopicPickerFragment) host.getSupportFragmentManager().findFragmentByTag("generic_fragment");
        // In-app, the minimum is 0 and the button reads Done, unlike in first run.
        assertEquals(0, picker.topicCloud.minimumTopicCount);
        assertEquals(host.getString(R.string.done_button), picker.nextButton.getText().toString());
        // The offered topics come from the server, so this waits until a Food label exists before
        // tapping it.
        JobHost.await("topics shown", () -> {
            List<View> found = new ArrayList<>();
            find(picker.topicCloud, "Food", found);
            return !found.isEmpty();
        });

        tapTopic(picker, "Food");
        picker.nextButton.performClick();
        JobHost.await("picker closed", host::isFinishing);
        // ORs the check over all sections, so the position of the Food section does not matter.
        boolean followed = false;
        for (Section section : FlipboardManager.sharedInstance.currentUser.sections) {
            followed |= "flipboard/topic/food".equals(section.tocSection.remoteid);
        }
        assertTrue(followed);
    }
}
