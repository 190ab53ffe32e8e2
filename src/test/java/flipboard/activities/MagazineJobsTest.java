/*
 * Covers magazine jobs under Robolectric against the local server, each starting from a user
 * signed up through JobHost. createMagazine fills the create screen and waits for its
 * magazineCreated flag, and magazine() then finds the result by title in the shared user's list.
 * openMagazine opens a magazine as a hidden section and waits for its cover page, whose toolbar
 * leads to the settings screen. Results are checked on activity shadows, in dialogs and toasts,
 * and by polling the server's curator and social endpoints. The share tests drive ShareActivity
 * with ACTION_SEND intents carrying a link, plain text or a file.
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
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.app.R;
import flipboard.gui.FLDynamicGridView;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.dialog.EditTextDialog;
import flipboard.gui.item.DetailItem;
import flipboard.gui.section.Group$Type;
import flipboard.gui.section.SectionPage;
import flipboard.model.Magazine;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.testing.AppHost;
import flipboard.util.FlipboardNavigator;

/**
 * Magazines: creating one, editing and deleting it from its cover page, making a flip its cover,
 * and flipping a link shared from another app into it.
 */
@RunWith(RobolectricTestRunner.class)
public class MagazineJobsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.pointAtLocalServer();
    }

    /** Creates a magazine on the create-magazine screen; returns the screen. */
    static CreateMagazineActivity createMagazine(String title, String description) throws Exception {
        // Sends the navFrom extra with the value profile.
        CreateMagazineActivity activity = JobHost.start(CreateMagazineActivity.class,
                JobHost.intent(CreateMagazineActivity.class).putExtra("navFrom", "profile"));
        // Next stays disabled until a title is typed; the description may be empty, as later tests
        // pass it.
        assertFalse(activity.findViewById(R.id.create_magazine_next_button).isEnabled());
        ((EditText) activity.findViewById(R.id.create_magazine_edit_title)).setText(title);
        ((EditText) activity.findViewById(R.id.create_magazine_edit_description)).setText(description);
        assertTrue(activity.findViewById(R.id.create_magazine_next_button).isEnabled());
        activity.findViewById(R.id.create_magazine_next_button).performClick();
        // Creation makes a round trip to the server, so this polls the activity's flag.
        JobHost.await("magazine created", () -> activity.magazineCreated);
        return activity;
    }

    private static Magazine magazine(String title) {
        // Linear search by exact title, where the first match wins and null means none, so the
        // tests give each magazine a distinct title.
        for (Magazine magazine : FlipboardManager.sharedInstance.currentUser.getMagazines()) {
            if (title.equals(magazine.title)) {
                return magazine;
            }
        }
        return null;
    }

    /** Job: create a magazine; the caller gets its id, the server and the user's list have it. */
    @Test
    public void createMagazineStoresItAndOffersInvites() throws Exception {
        String uid = JobHost.signUp("maker@example.com", "Mo Maker");
        CreateMagazineActivity activity = createMagazine("Harbour Walks", "Walks by the water");

        // The created id comes back in the result intent and must equal the remote id of the
        // magazine now in the user's list. The server's curator list must hold the description.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String id = shadowOf(activity).getResultIntent().getStringExtra("extra_created_magazine_id");
        assertNotNull(id);
        Magazine magazine = magazine("Harbour Walks");
        assertNotNull(magazine);
        assertEquals(id, magazine.remoteid);
        assertTrue(JobHost.server("/v1/curator/magazines/" + uid).toString().contains("Walks by the water"));

        // After creation the next button reads Skip, and the share-link view offers invites.
        assertEquals(activity.getString(R.string.skip_button), ((android.widget.TextView) activity.findViewById(R.id.create_magazine_next_button)).getText().toString());
        activity.findViewById(R.id.create_magazine_share_link).performClick();
        // The share is read from the application's shadow. It may be a chooser, in which case the
        // real intent is its EXTRA_INTENT, as the next lines handle.
        JobHost.await("invite link shared", () -> shadowOf(JobHost.app()).peekNextStartedActivity() != null);
        Intent share = shadowOf(JobHost.app()).getNextStartedActivity();
        Intent inner = share.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = (inner != null ? inner : share).getStringExtra(Intent.EXTRA_TEXT);
        // The invite text must name the magazine and point at the local server's base URL.
        assertTrue(text, text.contains("Harbour Walks") && text.contains(AppHost.server().getBaseUrl()));

        // Pressing Skip finishes the screen at once, without any settling.
        activity.findViewById(R.id.create_magazine_next_button).performClick();
        assertTrue(activity.isFinishing());
    }

    /** A signed-out user is asked to create an account instead of making a magazine. */
    @Test
    public void createMagazineNeedsAccount() throws Exception {
        // With no user signed up, pressing next with a title must create nothing and must show a
        // dialog offering account creation.
        CreateMagazineActivity activity = JobHost.start(CreateMagazineActivity.class, JobHost.intent(CreateMagazineActivity.class));
        ((EditText) activity.findViewById(R.id.create_magazine_edit_title)).setText("Nobody's");
        activity.findViewById(R.id.create_magazine_next_button).performClick();
        JobHost.settle();
        assertFalse(activity.magazineCreated);
        String texts = String.join(" | ", JobHost.dialogTexts());
        assertTrue(texts, texts.contains(activity.getString(R.string.fl_account_create_button_title)));
    }

    /** Opens the magazine as a section and waits for its cover page. */
    private static SectionActivity openMagazine(Magazine magazine) throws Exception {
        // Turns the magazine into a section and adds it as hidden before building its launch
        // intent.
        Section section = new Section(magazine.remoteid, magazine.title, "flipboard", null, false);
        FlipboardManager.sharedInstance.currentUser.addHiddenSection(section);
        SectionActivity activity = JobHost.start(SectionActivity.class, section.createLaunchIntent(JobHost.app(), null));
        // Waits until loading is done and page 0 of the flip view is a SectionPage of group type
        // SECTION_COVER. The checks are ordered so that no field is read while it is still
        // missing.
        JobHost.await("cover page", () -> !activity.sectionFragment.section.isLoading && activity.sectionFragment.flipView != null
                && activity.sectionFragment.flipView.getChildViewAt(0) instanceof SectionPage
                && ((SectionPage) activity.sectionFragment.flipView.getChildViewAt(0)).group.type == Group$Type.SECTION_COVER);
        return activity;
    }

    /** Taps Edit magazine on the magazine's cover page; returns the settings screen it opens. */
    private static MagazinePreferencesActivity editFromCover(SectionActivity activity) {
        // The toolbar is looked up inside the cover page, not the activity. Its Edit magazine item
        // must be visible before that action is run through the menu.
        FLToolbar toolbar = JobHost.find(activity.sectionFragment.flipView.getChildViewAt(0), FLToolbar.class);
        assertTrue(toolbar.getMenu().findItem(R.id.section_edit_magazine).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.section_edit_magazine, 0);
        // The settings intent is taken from the section screen's started queue and started by
        // hand.
        Intent intent = JobHost.next(activity);
        assertNotNull("Edit magazine opened nothing", intent);
        return JobHost.start(MagazinePreferencesActivity.class, intent);
    }

    /** Opens the magazine's settings the way its section's menu does. */
    private static MagazinePreferencesActivity openMagazineSettings(Magazine magazine) throws Exception {
        return editFromCover(openMagazine(magazine));
    }

    /** Job: edit a magazine's title; going back saves it on the server. */
    @Test
    public void editMagazineSavesTitle() throws Exception {
        String uid = JobHost.signUp("editor@example.com", "Ed Editor");
        createMagazine("Old Title", "");
        MagazinePreferencesActivity activity = openMagazineSettings(magazine("Old Title"));
        // The preferences live in a framework PreferenceFragment in fragment_container, found
        // through getFragmentManager rather than the support manager. The summary of the title key
        // shows the current title.
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
        Preference title = fragment.findPreference("pref_key_mag_title");
        assertEquals("Old Title", String.valueOf(title.getSummary()));

        title.performClick(fragment.getPreferenceScreen());
        JobHost.settle();
        // The edit dialog is a support fragment tagged edit_dialog. Its text is replaced and
        // confirmed with the positive button, which updates the summary at once.
        EditTextDialog dialog = (EditTextDialog) activity.getSupportFragmentManager().findFragmentByTag("edit_dialog");
        dialog.editText.setText("New Title");
        JobHost.clickDialog(DialogAction.POSITIVE);
        assertEquals("New Title", String.valueOf(title.getSummary()));

        // Leaving with back is what saves. This waits for the screen to finish, then expects the
        // new title locally and on the server, with the old title gone.
        activity.onBackPressed();
        JobHost.await("saved", activity::isFinishing);
        assertNotNull(magazine("New Title"));
        String mags = JobHost.server("/v1/curator/magazines/" + uid).toString();
        assertTrue(mags, mags.contains("New Title") && !mags.contains("Old Title"));
    }

    /** Job: delete a magazine after confirming; the caller gets code 1 and the server drops it. */
    @Test
    public void deleteMagazine() throws Exception {
        String uid = JobHost.signUp("deleter@example.com", "Del Deleter");
        createMagazine("Short Lived", "");
        MagazinePreferencesActivity activity = openMagazineSettings(magazine("Short Lived"));
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
        // Delete first asks in a dialog that names the magazine. NEGATIVE is the action that goes
        // through with deleting here, as the rest of the test shows.
        fragment.findPreference("pref_key_members_delete").performClick(fragment.getPreferenceScreen());
        JobHost.settle();
        String texts = String.join(" | ", JobHost.dialogTexts());
        assertTrue(texts, texts.contains("Short Lived"));
        JobHost.clickDialog(DialogAction.NEGATIVE);

        assertTrue(activity.isFinishing());
        // The screen finishes with result code 1, not RESULT_OK, which is -1.
        assertEquals(1, shadowOf(activity).getResultCode());
        // Deletion reaches the server asynchronously, so the curator list is polled until the
        // title disappears; the local list must lose it too.
        JobHost.await("deleted on server", () -> !JobHost.server("/v1/curator/magazines/" + uid).toString().contains("Short Lived"));
        assertNull(magazine("Short Lived"));
    }

    /** Job: the owner makes an older flip the cover of a new magazine; its cover page's menu still works. */
    @Test
    public void makeCoverOfAFlip() throws Exception {
        String uid = JobHost.signUp("coverer@example.com", "Cy Coverer");
        createMagazine("Cover Trials", "");
        Magazine magazine = magazine("Cover Trials");
        // Two flips are composed straight through the server's compose endpoint into the
        // magazine's target, each pointing at a local article path, and each answer must report
        // success.
        for (String article : new String[]{"road-1", "harbor-2"}) {
            assertTrue(AppHost.serverJson("/v1/social/compose/" + uid, "target=" + magazine.magazineTarget
                    + "&url=" + AppHost.server().getBaseUrl() + "/article/" + article).get("success").getAsBoolean());
        }
        SectionActivity activity = openMagazine(magazine);
        View road = null;
        // Scans pages from 1, past the cover at 0, for the DetailItem whose primary item title
        // starts with the road article's heading; the loop stops once one is found.
        for (int i = 1; road == null && i < activity.sectionFragment.flipView.getNumberOfPages(); i++) {
            DetailItem item = JobHost.find(activity.sectionFragment.flipView.getChildViewAt(i), DetailItem.class);
            road = item != null && item.getItem().getPrimaryItem().title.startsWith("Across the mountains") ? (View) item : null;
        }
        assertNotNull("flip on a page", road);
        // The long click must be handled, and it opens the share options fragment tagged
        // item_share_options.
        assertTrue(road.performLongClick());
        JobHost.settle();
        ItemShareOptionsFragment options = (ItemShareOptionsFragment) activity.getSupportFragmentManager().findFragmentByTag("item_share_options");
        ListView list = (ListView) options.getView().findViewById(R.id.list);
        // The row index comes from the adapter's option keys, so the click follows the adapter's
        // order. The view is null and the row index doubles as the id.
        int row = ((ShareOptionsAdapter) list.getAdapter()).options.indexOf("option_promote_to_cover");
        assertTrue(row >= 0);
        list.performItemClick(null, row, row);
        // The server's magazine list is polled until it contains travel-1.
        JobHost.await("cover stored", () -> JobHost.server("/v1/curator/magazines/" + uid).toString().contains("travel-1"));

        // Opens the settings again from the same cover page to check its menu still works after
        // the cover changed; the title summary must be unchanged.
        MagazinePreferencesActivity settings = editFromCover(activity);
        assertEquals("Cover Trials", String.valueOf(((PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(R.id.fragment_container)).findPreference("pref_key_mag_title").getSummary()));
    }

    /** Job: a link shared from another app is flipped into one of the user's magazines. */
    @Test
    public void shareFromOtherAppFlipsIntoMagazine() throws Exception {
        JobHost.signUp("flipper@example.com", "Flo Flipper");
        createMagazine("Keepers", "");
        // The shared text wraps a local article URL in other words, so ShareActivity has to pick
        // the link out of it.
        String url = AppHost.server().getBaseUrl() + "/article/harbor-2";

        Intent send = new Intent(Intent.ACTION_SEND).setClass(JobHost.app(), ShareActivity.class)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Worth a look: " + url);
        ShareActivity activity = JobHost.start(ShareActivity.class, send);
        // The flip sheet is the first FLDynamicGridView in the window. Every tile is scanned, and
        // the last Magazine titled Keepers wins.
        FLDynamicGridView grid = JobHost.find(activity.getWindow().getDecorView(), FLDynamicGridView.class);
        assertNotNull("flip sheet shown", grid);
        int position = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object tile = grid.getAdapter().getItem(i);
            if (tile instanceof Magazine && "Keepers".equals(((Magazine) tile).title)) {
                position = i;
            }
        }
        assertTrue("magazine offered", position >= 0);
        // Tapping the tile flips the link. The toast must use flipped_into_format with the
        // magazine title, and the server's commentary for harbor-2 must then mention Keepers.
        grid.performItemClick(null, position, 0);
        JobHost.await("flip toast", () -> JobHost.toastText() != null);
        assertEquals(String.format(activity.getString(R.string.flipped_into_format), "Keepers"), JobHost.toastText());

        JobHost.await("flip stored", () -> JobHost.server("/v1/social/commentary/"
                + FlipboardManager.sharedInstance.currentUser.uid + "?oid=harbor-2").toString().contains("Keepers"));
    }

    /** Text without a link goes on to the compose screen with the same text. */
    @Test
    public void shareOfPlainTextGoesToCompose() throws Exception {
        // For text with no link, ShareActivity finishes during start and hands the text unchanged
        // to ComposeActivity.
        Intent send = new Intent(Intent.ACTION_SEND).setClass(JobHost.app(), ShareActivity.class)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "just some words");
        ShareActivity activity = JobHost.start(ShareActivity.class, send);
        assertTrue(activity.isFinishing());
        Intent compose = JobHost.next(activity);
        assertEquals(ComposeActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals("just some words", compose.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Rule: a shared file from inside the app's own data is refused, so no private file is read. */
    @Test
    public void shareOfAppDataFileIsRefused() throws Exception {
        // Writes a file containing a link into the app's own files directory and shares it as a
        // file URI in EXTRA_STREAM.
        java.io.File secret = new java.io.File(JobHost.app().getFilesDir(), "notes.txt");
        java.nio.file.Files.write(secret.toPath(), "see http://127.0.0.1/article/road-1".getBytes());
        Intent send = new Intent(Intent.ACTION_SEND).setClass(JobHost.app(), ShareActivity.class)
                .setType("text/plain").putExtra(Intent.EXTRA_STREAM, android.net.Uri.fromFile(secret));
        ShareActivity activity = JobHost.start(ShareActivity.class, send);
        // The share must end at once with the generic flip error and start nothing, so the link
        // inside the file is never acted on.
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.flip_error_generic), JobHost.toastText());
        assertNull(JobHost.next(activity));
    }
}
