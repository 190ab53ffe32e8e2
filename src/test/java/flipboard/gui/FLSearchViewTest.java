/*
 * Checks the main screen's search tab against the local server. After sign-up the test taps a tab
 * in the strip, finds the first FLSearchView in the pager and types into its box. Blank input must
 * leave the result list empty. A real query must show the result headers and the source's
 * description, and tapping the match must start SectionActivity for a section with that title. A
 * query with no matches must leave no text views in the list.
 */
package flipboard.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.activities.SectionActivity;
import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.testing.AppHost;

/** The search tab: typing a query shows the server's matches; a tap opens the match. */
@RunWith(RobolectricTestRunner.class)
public class FLSearchViewTest {

    @Test
    public void typedQueryShowsMatchesAndOpensTheTappedOne() throws Exception {
        Activity home = SignedIn.firstRunAndSignUp();
        ViewGroup strip = (ViewGroup) ((ViewGroup) home.findViewById(R.id.main_tabs)).getChildAt(0);
        // The child at index 2 of the tab strip is taken to be the search tab; a different tab
        // order would open another page.
        strip.getChildAt(2).performClick();
        AppHost.settle();
        ViewPager pager = (ViewPager) home.findViewById(R.id.main_pager);
        FLSearchView search = Screens.all(pager, FLSearchView.class).get(0);
        EditText box = (EditText) search.findViewById(R.id.searchEditText);
        ListView results = (ListView) search.findViewById(R.id.search_result_list_view);

        // blank input searches nothing
        box.setText("   ");
        AppHost.settle();
        // Checked after a single settle: whitespace alone must add no rows.
        assertEquals(0, results.getChildCount());

        box.setText("harbor");
        AppHost.settleUntil(() -> Screens.withText(results, "Harbor Tech Review") != null, 10000);
        List<String> shown = Screens.texts(results);
        assertTrue(shown.toString(), shown.contains("TOP RESULT") && shown.contains("SOURCES"));
        assertTrue(shown.toString(), shown.contains("A small newsroom writing about everyday technology."));

        View row = Screens.withText(results, "Harbor Tech Review");
        // performItemClick needs the list's direct child, so the loop climbs from the text view up
        // to its row.
        while (row.getParent() != results) {
            row = (View) row.getParent();
        }
        results.performItemClick(row, results.getPositionForView(row), 0);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(SectionActivity.class.getName(), opened.getComponent().getClassName());
        // The started intent carries only the section id under sid; the user's section lookup must
        // resolve it to the tapped source's title.
        assertEquals("Harbor Tech Review", FlipboardManager.sharedInstance.currentUser.getSectionByRemoteId(opened.getStringExtra("sid")).getTitle());

        // a query nothing matches leaves no rows
        box.setText("zzqx");
        AppHost.settleUntil(() -> Screens.withText(results, "Harbor Tech Review") == null, 10000);
        AppHost.settle();
        // Counts both TextDisplay views and plain TextViews inside the list; their sum must be
        // zero, so no header or row is left drawn.
        assertEquals(Screens.texts(results).toString(), 0, Screens.all(results, TextDisplay.class).size() + Screens.all(results, android.widget.TextView.class).size());
    }
}
