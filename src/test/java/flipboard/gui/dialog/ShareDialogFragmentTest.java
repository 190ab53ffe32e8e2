/*
 * Drives the share chooser from a live section screen under Robolectric. Fake share targets are
 * registered with the shadow package manager, and a section is launched against the local server
 * and waited on until its items arrive. The chooser is then opened for the first item through
 * SocialHelper.shareItemByEmail. The helpers open, shareList and click find the chooser by its
 * "share" fragment tag, wait for its list to fill and click a row by its label. The intent that
 * the click starts is read back from the activity's shadow.
 */
package flipboard.gui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import flipboard.activities.SectionActivity;
import flipboard.gui.Screens;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.testing.AppHost;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;
import flipboard.util.SocialHelper;

/**
 * Sharing an item with another app: the chooser lists the apps that take plain text (not this app
 * itself); a mail app gets an HTML body with the item's short link and the footer, another app
 * the title and the link.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogFragmentTest {

    /**
     * Mail is registered before Chat, yet the list must read "[Chat, Mail]", so the test also pins
     * the order the chooser shows.
     */
    @Test
    public void chooserListsOtherAppsAndSendsTheItemsLink() throws Exception {
        // The returned Application's package manager is the one the chooser queries, so the fake
        // apps go into its shadow.
        Application app = AppHost.pointAtLocalServer();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        shareApp(packages, "com.example.mail", "com.example.mail.ComposeMailActivity", "Mail");
        shareApp(packages, "com.example.chat", "com.example.chat.ShareActivity", "Chat");

        Section section = new Section("flipboard/topic/science", "Science", "flipboard", null, false);
        // The section is given to the current user as a hidden section before its screen is
        // launched.
        FlipboardManager.sharedInstance.currentUser.addHiddenSection(section);
        SectionActivity activity = (SectionActivity) AppHost.launch(section.createLaunchIntent(app, null));
        // item 0 is read on the next line, and section.items stays null or empty until the fetch
        // from the local server lands, so the test waits for it with a limit of 10000.
        AppHost.settleUntil(() -> section.items != null && !section.items.isEmpty(), 10000);
        FeedItem item = section.items.get(0);

        ListView list = open(activity, item, section);
        assertEquals("[Chat, Mail]", Screens.texts(list).toString());

        // a mail app: HTML with the item's short link, and the footer
        click(list, "Mail");
        // getNextStartedActivity takes the intent off the shadow's queue, so the call after the
        // Chat click sees only the chat intent.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.mail", "com.example.mail.ComposeMailActivity"), mail.getComponent());
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // Only the short-link prefix, the local server's base URL plus "/s/", is checked, because
        // the rest of the link comes from the server.
        String link = AppHost.server().getBaseUrl() + "/s/";
        assertTrue(body, body.contains(link));
        assertTrue(body, body.contains("Sent from the app"));
        assertEquals("Article: " + item.getTitle(), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // another app: the title, then the link
        list = open(activity, item, section);
        click(list, "Chat");
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals("text/plain", chat.getType());
        String text = chat.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(item.getTitle() + "\n\n" + link));
    }

    /**
     * These targets are registered as ResolveInfos with isDefault set, not through intent filters
     * as shareApp does. Registered as Mail, Notes, Chat, they must come out sorted by label as
     * Chat, Mail, Notes.
     */
    @Test
    public void chooserOrdersDefaultAppsByLabel() throws Exception {
        Application app = AppHost.pointAtLocalServer();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // apps whose share filters carry the default category, as most do
        for (String label : new String[] {"Mail", "Notes", "Chat"}) {
            ResolveInfo target = new ResolveInfo();
            target.isDefault = true;
            target.nonLocalizedLabel = label;
            // The package comes from the lowercased label, for example "com.example.mail", and
            // every target shares one activity class name, so only the package tells them apart.
            target.activityInfo = packages.addActivityIfNotPresent(new ComponentName("com.example." + label.toLowerCase(), "com.example.ShareActivity"));
            // Each ResolveInfo answers an ACTION_SEND intent of type text/plain, the query the
            // chooser is expected to make.
            packages.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), target);
        }

        Section section = new Section("flipboard/topic/science", "Science", "flipboard", null, false);
        FlipboardManager.sharedInstance.currentUser.addHiddenSection(section);
        SectionActivity activity = (SectionActivity) AppHost.launch(section.createLaunchIntent(app, null));
        AppHost.settleUntil(() -> section.items != null && !section.items.isEmpty(), 10000);
        assertEquals("[Chat, Mail, Notes]", Screens.texts(open(activity, section.items.get(0), section)).toString());
    }

    /**
     * Records the chooser fragment present before sharing, then starts the share and waits with a
     * limit of 10000 until a different chooser with rows is shown.
     */
    private static ListView open(SectionActivity activity, FeedItem item, Section section) {
        Object before = activity.getSupportFragmentManager().findFragmentByTag("share");
        SocialHelper.shareItemByEmail(activity, item, section, UsageEvent$SocialActionNavFrom.layout);
        // The check also requires child views, so the rows are laid out before click searches them
        // by text.
        AppHost.settleUntil(() -> shareList(activity, before) != null && shareList(activity, before).getChildCount() > 0, 10000);
        assertNotNull("no share chooser", shareList(activity, before));
        return shareList(activity, before);
    }

    /** The list of the share chooser shown after the one given, or null. */
    private static ListView shareList(SectionActivity activity, Object before) {
        DialogFragment shown = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("share");
        // Returns null while no fragment is tagged "share", while it is still the earlier chooser,
        // or while its dialog is not yet created; otherwise it returns the MaterialDialog's custom
        // view as a ListView.
        return shown == null || shown == before || shown.getDialog() == null ? null : (ListView) ((MaterialDialog) shown.getDialog()).getCustomView();
    }

    private static void click(ListView list, String label) {
        // withText can find a view nested inside a row, so the loop climbs parents until it
        // reaches the list's direct child, the row that performItemClick and getPositionForView
        // need.
        View row = Screens.withText(list, label);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        list.performItemClick(row, list.getPositionForView(row), 0);
        // Settling runs the click's work, so the started intent is queued before the caller reads
        // it.
        AppHost.settle();
    }

    private static void shareApp(ShadowPackageManager packages, String packageName, String activityName, String label) {
        ComponentName component = new ComponentName(packageName, activityName);
        ActivityInfo info = packages.addActivityIfNotPresent(component);
        info.nonLocalizedLabel = label;
        // The label is set on both the activity and its application, so a lookup of either yields
        // it.
        info.applicationInfo.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        // Android delivers implicit intents only to activities whose filters include
        // CATEGORY_DEFAULT, so without this the app would not be offered.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // "text/plain" is a well-formed type, so the checked exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        packages.addIntentFilterForActivity(component, filter);
    }
}
