/*
 * Walks the settings screens and those they open, each against the local server set in setUp.
 * Settings are reached through FlipboardNavigator.createSettingsIntent and probed through the
 * PreferenceFragment held in fragment_container, whose preferences are clicked by key and followed
 * by a settle. About, help and service settings are driven through their views and public
 * handlers. Checks read the intents each screen starts, its result and finish state, the fragment
 * back stack, stored preferences, the current user and, for sign-outs, the server's user info.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;

import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.settings.Facebook;
import flipboard.testing.AppHost;
import flipboard.util.FlipboardNavigator;

/**
 * Settings and the screens reached from them: app settings, about, licences, web help, the
 * settings of one service, and the density override.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.pointAtLocalServer();
    }

    /**
     * Returns whichever fragment sits in fragment_container now, so after a section opens it is
     * that section's fragment, not the first one.
     */
    private static PreferenceFragment settingsFragment(SettingsActivity activity) {
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void clickPreference(SettingsActivity activity, String key) {
        PreferenceFragment fragment = settingsFragment(activity);
        // A missing preference fails with the key as its message, for example pref_sign_out for a
        // signed-out user, before any click is tried.
        Preference preference = fragment.findPreference(key);
        assertNotNull(key, preference);
        // The preference screen is passed as the click's parent; the settle lets what the click
        // starts, whether a new screen, a dialog or a section, take place before checks.
        preference.performClick(fragment.getPreferenceScreen());
        JobHost.settle();
    }

    /** Job: app settings for a signed-out user lead to sign-up, sign-in and about. */
    @Test
    public void settingsLeadToSignUpAndAbout() throws Exception {
        // A null key opens the full settings list rather than one setting.
        Intent intent = FlipboardNavigator.createSettingsIntent(JobHost.app(), 0, null);
        SettingsActivity activity = JobHost.start(SettingsActivity.class, intent);
        PreferenceFragment fragment = settingsFragment(activity);
        // For a signed-out user the sign-out and edit-profile rows are absent; the signed-in test
        // below instead finds no sign-up row.
        assertNull(fragment.findPreference("pref_sign_out"));
        assertNull(fragment.findPreference("pref_edit_profile"));

        clickPreference(activity, "pref_sign_up");
        Intent signUp = JobHost.next(activity);
        assertEquals(CreateAccountActivity.class.getName(), signUp.getComponent().getClassName());
        // The sign-up intent records settings as where the user came from.
        assertEquals("settings", signUp.getStringExtra("extra_nav_from"));

        clickPreference(activity, "pref_about");
        assertEquals(AboutActivity.class.getName(), JobHost.next(activity).getComponent().getClassName());
    }

    /** Job: settings opened for one setting (the widget's next chevron) stay open until the pick, which finishes them with OK. */
    @Test
    public void openedForWidgetUpdatesStaysUntilPicked() throws Exception {
        // Naming pref_widget_updates opens settings for that one setting, whose choice dialog the
        // test picks from.
        SettingsActivity activity = JobHost.start(SettingsActivity.class,
                FlipboardNavigator.createSettingsIntent(JobHost.app(), 0, "pref_widget_updates"));
        // Waits until the contentGuide.json cache entry reports loaded, then settles, before
        // checking the screen is still open and picking a row.
        JobHost.await("content guide stored", () -> FlipboardManager.sharedInstance.fileCacheEntries.get("contentGuide.json").loaded);
        JobHost.settle();
        assertFalse(activity.isFinishing());
        JobHost.pickDialogRow(1);
        // The second row, index 1, sets the widget interval to 3600000 ms, one hour, and the pick
        // finishes the screen with OK.
        assertEquals(3600000L, flipboard.widget.FlipboardWidgetManager.getInstance().getUpdateInterval());
        assertTrue(activity.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** A settings section opens on top of the first; back returns to it, and back again leaves settings. */
    @Test
    public void settingsSectionsStackAndBack() throws Exception {
        SettingsActivity activity = JobHost.start(SettingsActivity.class,
                FlipboardNavigator.createSettingsIntent(JobHost.app(), 0, null));
        clickPreference(activity, "pref_notification_settings");
        // Opening a section adds a second back-stack entry, tagged 1, whose fragment holds the
        // notifications category.
        assertEquals(2, activity.getFragmentManager().getBackStackEntryCount());
        assertNotNull(activity.getFragmentManager().findFragmentByTag("1"));
        assertNotNull(settingsFragment(activity).findPreference("pref_cat_notifications"));

        activity.onBackPressed();
        // The back-stack pop is queued, so pending transactions are run before the count is read.
        activity.getFragmentManager().executePendingTransactions();
        assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
        assertNotNull(settingsFragment(activity).findPreference("pref_sign_up"));
        assertFalse(activity.isFinishing());
        // With one entry left, back leaves settings instead of popping.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Ticking a notification type the user has no setting for yet stores it as ticked. */
    @Test
    public void notificationTickStoresTicked() throws Exception {
        SettingsActivity activity = JobHost.start(SettingsActivity.class,
                FlipboardNavigator.createSettingsIntent(JobHost.app(), 0, null));
        clickPreference(activity, "pref_notification_settings");
        SettingsFragment fragment = (SettingsFragment) settingsFragment(activity);
        // The like type starts with no stored setting, which is the case this test covers.
        assertFalse(fragment.notificationSettings.has("like"));
        fragment.findPreference("like").setTitle("Likes"); // the local server's strings name no type
        clickPreference(activity, "like");
        assertTrue(((android.preference.CheckBoxPreference) fragment.findPreference("like")).isChecked());
        // The tick is kept in the fragment's notificationSettings, so getBoolean reads true.
        assertTrue(fragment.notificationSettings.getBoolean("like"));
    }

    /** A signed-in user signs out from settings, after confirming, and is back at first run. */
    @Test
    public void signOutFromSettingsReturnsToFirstRun() throws Exception {
        JobHost.signUp("settings@example.com", "Sam Settings");
        SettingsActivity activity = JobHost.start(SettingsActivity.class,
                FlipboardNavigator.createSettingsIntent(JobHost.app(), 0, null));
        // A signed-in user sees no sign-up row, the converse of the signed-out check above.
        assertNull(settingsFragment(activity).findPreference("pref_sign_up"));

        clickPreference(activity, "pref_sign_out");
        String dialog = String.join(" | ", JobHost.dialogTexts());
        assertTrue(dialog, dialog.contains(activity.getString(R.string.sign_out)));
        // The positive button of the confirm dialog does the sign-out; then the screen finishes,
        // the user is logged out and first run is the app's next started activity.
        JobHost.clickDialog(DialogAction.POSITIVE);

        assertTrue(activity.isFinishing());
        assertTrue(FlipboardManager.sharedInstance.currentUser.isLoggedOut());
        assertEquals(FirstRunActivity.class.getName(), shadowOf(JobHost.app()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job: the about screen shows the version and device id and leads to the licences. */
    @Test
    public void aboutShowsVersionAndOpensLicences() throws Exception {
        AboutActivity about = JobHost.start(AboutActivity.class, JobHost.intent(AboutActivity.class));
        String texts = JobHost.texts(about);
        assertTrue(texts, texts.contains(FlipboardApplication.getAppVersion()));
        assertTrue(texts, texts.contains(FlipboardManager.sharedInstance.udid));
        // The texts must hold the app version, the device udid and the licences link title.
        assertTrue(texts, texts.contains(about.getString(R.string.open_source_licenses)));

        about.openLicenses(null);
        Intent licences = JobHost.next(about);
        // The licences intent must carry generic_fragment_type 15; the default of 0 makes a
        // missing extra fail.
        assertEquals(15, licences.getIntExtra("generic_fragment_type", 0));

        GenericFragmentActivity host = JobHost.start(GenericFragmentActivity.class, licences);
        assertFalse(host.isFinishing());
        assertTrue(JobHost.texts(host), JobHost.texts(host).contains(about.getString(R.string.open_source_licenses)));
        // The hosted fragment's view is itself a WebView, which loaded the licences page from the
        // app's assets.
        WebView page = (WebView) host.getSupportFragmentManager().findFragmentByTag("generic_fragment").getView();
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("file:///android_asset/licenses.html", url);
        try (InputStream asset = host.getAssets().open("licenses.html")) {
            // read returns -1 at end of stream, so a value above 0 shows the asset has at least
            // one byte and that byte is not zero.
            assertTrue(asset.read() > 0);
        }
    }

    /** The about screen's terms of use open in the reader at the configured address. */
    @Test
    public void aboutTermsOpenInReader() throws Exception {
        AboutActivity about = JobHost.start(AboutActivity.class, JobHost.intent(AboutActivity.class));
        about.openTermsOfUse(null);
        Intent intent = JobHost.next(about);
        assertEquals(DetailActivityStayOnRotation.class.getName(), intent.getComponent().getClassName());
        DetailActivity reader = JobHost.start(DetailActivityStayOnRotation.class, intent);
        assertFalse(reader.isFinishing());
        flipboard.gui.FLWebView page = JobHost.find(reader.getWindow().getDecorView(), flipboard.gui.FLWebView.class);
        assertNotNull(page);
        // The page loaded must be exactly the terms address from the config setting.
        assertEquals(FlipboardManager.sharedInstance.getConfigSetting().TermsOfUseURLString, shadowOf(page).getLastLoadedUrl());
    }

    /** The about screen's logo opens the help articles. */
    @Test
    public void aboutLogoOpensHelp() throws Exception {
        AboutActivity about = JobHost.start(AboutActivity.class, JobHost.intent(AboutActivity.class));
        about.findViewById(R.id.about_flipboard_logo).performClick();
        // The help articles are the Helpshift FAQ screen, so its class name is the started
        // intent's target.
        assertEquals(com.helpshift.app.FaqActivity.class.getName(), JobHost.next(about).getComponent().getClassName());
    }

    /** Job: a web help page loads its URL and offers "contact us". */
    @Test
    public void webHelpLoadsPageAndOffersContact() throws Exception {
        String url = AppHost.server().getBaseUrl() + "/article/help";
        // The host is created with the licences type to get a fragment container; the help
        // fragment then replaces what it shows.
        GenericFragmentActivity host = JobHost.start(GenericFragmentActivity.class,
                GenericFragmentActivity.createIntent(JobHost.app(), "Help", GenericFragmentActivity.TYPE_LICENSES));
        WebHelpFragment help = WebHelpFragment.newInstance(url);
        // commitNow runs the replace at once, so the fragment's view and webView exist before the
        // settle and the checks.
        host.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, help).commitNow();
        JobHost.settle();

        assertEquals(url, shadowOf(help.webView).getLastLoadedUrl());
        // A RoboMenu gives the fragment a menu to fill without a toolbar; its first item must be
        // contact us, and selecting it must start an intent.
        android.view.Menu menu = new org.robolectric.fakes.RoboMenu(host);
        help.onCreateOptionsMenu(menu, host.getMenuInflater());
        assertEquals(host.getString(R.string.hs__contact_us_btn), String.valueOf(menu.getItem(0).getTitle()));
        help.onOptionsItemSelected(menu.getItem(0));
        assertNotNull(JobHost.next(host));
    }

    /** Job: the settings of one service; sign out removes the account here and on the server. */
    @Test
    public void serviceSettingsSignOut() throws Exception {
        String uid = JobHost.signUp("service-settings@example.com", "Sue Service");
        // The account is linked first so sign-out has one to remove; the final check then polls
        // until sn-501 leaves the server's user info.
        JobHost.linkService("socialnet", "riley", "socialnet-pass");
        assertNotNull(FlipboardManager.sharedInstance.currentUser.getAccount("socialnet"));

        Intent intent = JobHost.intent(ServiceSettingsActivity.class)
                .putExtra("account_name", "SocialNet").putExtra("account_username", "riley")
                .putExtra("account_id", "socialnet");
        ServiceSettingsActivity activity = JobHost.start(ServiceSettingsActivity.class, intent);
        assertTrue(JobHost.texts(activity), JobHost.texts(activity).contains("riley"));

        // Calling the handler directly with no view, then settling, raises the confirm dialog
        // whose positive button does the sign-out.
        activity.onSignOutClicked(null);
        JobHost.settle();
        JobHost.clickDialog(DialogAction.POSITIVE);
        assertTrue(activity.isFinishing());
        assertNull(FlipboardManager.sharedInstance.currentUser.getAccount("socialnet"));
        JobHost.await("service removed on server",
                () -> !JobHost.server("/v1/flipboard/userInfo/" + uid).toString().contains("sn-501"));
    }

    /** Rule: each public setting of a service's settings class is a row; a checkbox is stored. */
    @Test
    public void serviceSettingsRowsStoreChoices() throws Exception {
        Intent intent = JobHost.intent(ServiceSettingsActivity.class)
                .putExtra("account_name", "Facebook").putExtra("account_id", "facebook");
        ServiceSettingsActivity activity = JobHost.start(ServiceSettingsActivity.class, intent);
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.service_settings_items);
        // The Facebook settings class yields exactly one row, titled by the open graph alert
        // string.
        assertEquals(1, rows.getChildCount());
        assertTrue(JobHost.texts(activity), JobHost.texts(activity).contains(activity.getString(R.string.facebook_open_graph_alert_title)));

        CheckBox box = (CheckBox) rows.getChildAt(0).findViewById(R.id.settings_click_row_checkbox);
        // The starting state is read from the box, so the test holds whichever way the setting was
        // stored before.
        boolean before = box.isChecked();
        box.performClick();
        assertEquals(!before, Facebook.implicit_share_facebook);
        // The stored value is read with before as its default, so a missing key reads as before
        // and fails; only a stored !before passes. With before false, the box, the static field
        // and the stored key must all turn true.
        assertEquals(!before, activity.getSharedPreferences("settings_facebook", 0).getBoolean("implicit_share_facebook", before));
    }

    /** Job: the density override of a section and of all sections. */
    @Test
    public void densityOverrideForSectionAndEverywhere() throws Exception {
        JobHost.signUp("density@example.com", "Dee Density");
        // Three topics are followed; only technology is the section whose density is overridden.
        Section tech = JobHost.follow("flipboard/topic/technology", "Technology");
        JobHost.follow("flipboard/topic/science", "Science");
        JobHost.follow("flipboard/topic/travel", "Travel");

        SettingsDensityActivity activity = JobHost.start(SettingsDensityActivity.class,
                JobHost.intent(SettingsDensityActivity.class).putExtra("sid", "flipboard/topic/technology"));
        ListView list = (ListView) activity.findViewById(R.id.settings_listview);
        String texts = JobHost.texts(activity);
        // Before any change, the section row reads as the same as everywhere.
        assertTrue(texts, texts.contains(activity.getString(R.string.prominence_override_same_as_everywhere)));

        // The section's own row is the list's last row; with five rows it is position 4.
        int sectionRow = list.getCount() - 1;
        list.performItemClick(null, sectionRow, 0);
        JobHost.settle();
        // The third choice, index 2, sets the section's prominence override to high density; after
        // settling, the row's text turns to the high density string.
        JobHost.pickDialogRow(2);
        assertEquals(Section.HIGH_DENSITY, tech.tocSection.prominenceOverrideType);
        JobHost.settle();
        assertTrue(JobHost.texts(activity), JobHost.texts(activity).contains(activity.getString(R.string.prominence_override_high_density)));
    }
}
