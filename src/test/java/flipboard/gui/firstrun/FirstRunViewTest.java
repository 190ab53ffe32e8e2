/*
 * Launches the app from its launcher intent against the local server and checks the first-run
 * screens on two device shapes. On a large landscape config, the second page of FirstRunView shows
 * SelectCategoriesGrid tiles tagged with FirstRunSection. Toggling those tiles drives whether the
 * done button is enabled, and done starts create-account for result with the in_first_launch flag.
 * On the default config, the cover shows a ScrollingTagCloud of topics and a sign-in link span
 * that starts login for result.
 */
package flipboard.gui.firstrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import flipboard.activities.CreateAccountActivity;
import flipboard.activities.FirstRunActivity;
import flipboard.activities.LoginActivity;
import flipboard.app.R;
import flipboard.gui.Screens;
import flipboard.model.FirstRunSection;
import flipboard.testing.AppHost;

/** The first-run screens: the tablet's category pages, and the phone's cover with its topic cloud. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunViewTest {

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletPicksCategoriesThenAsksForAnAccount() throws Exception {
        Application app = AppHost.pointAtLocalServer();
        Activity first = AppHost.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertTrue(first.getClass().getName(), first instanceof FirstRunActivity);
        FirstRunView view = Screens.all(first.getWindow().getDecorView(), FirstRunView.class).get(0);
        // Page index 1 holds the category grids.
        view.setCurrentViewIndex(1);
        AppHost.settle();
        View done = first.findViewById(R.id.first_run_done_button);
        List<View> tiles = new ArrayList<>();
        // Tiles are gathered from every grid in tree order, so the title list runs across grids.
        for (SelectCategoriesGrid grid : Screens.all(view, SelectCategoriesGrid.class)) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                tiles.add(grid.getChildAt(i));
            }
        }
        List<String> titles = new ArrayList<>();
        for (View tile : tiles) {
            titles.add(((FirstRunSection) tile.getTag()).title);
        }
        assertEquals("[Technology, Science, Travel, Food, Harbor Tech Review, Field Notes, Open Road Journal]", titles.toString());

        // the preselected categories let the user go on at once; with none picked, not
        assertTrue(done.isEnabled());
        // Done is enabled at the start and disabled after these three taps, so the first three
        // tiles start selected and no others do. Tapping the fourth tile selects one again and
        // re-enables done.
        for (int i = 0; i < 3; i++) {
            tiles.get(i).performClick();
        }
        assertFalse(done.isEnabled());
        tiles.get(3).performClick();
        assertTrue(done.isEnabled());

        done.performClick();
        AppHost.settle();
        ShadowActivity.IntentForResult next = shadowOf(first).getNextStartedActivityForResult();
        assertEquals(CreateAccountActivity.class.getName(), next.intent.getComponent().getClassName());
        assertTrue(next.intent.getBooleanExtra("in_first_launch", false));
    }

    @Test
    public void phoneCoverScrollsTopicsAndItsSignInLinkOpensLogin() throws Exception {
        Application app = AppHost.pointAtLocalServer();
        Activity first = AppHost.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ScrollingTagCloud cover = Screens.all(first.getWindow().getDecorView(), ScrollingTagCloud.class).get(0);
        List<String> shown = Screens.texts(cover.findViewById(R.id.scrolling_linear_layout));
        List<String> topics = java.util.Arrays.asList(first.getString(R.string.topics_cloud_list).split(","));
        // At least 30 topics are shown, and the first five follow the comma-separated resource
        // list in order.
        assertTrue(shown.size() >= 30);
        assertEquals(topics.subList(0, 5), shown.subList(0, 5));

        TextView signIn = (TextView) cover.findViewById(R.id.first_launch_cover_swipe_or_sign_in);
        Spanned text = (Spanned) signIn.getText();
        // There is exactly one clickable span, and it covers the text "Sign in".
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("Sign in", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // The span's onClick is called directly, as a tap on that text would call it.
        links[0].onClick(signIn);
        ShadowActivity.IntentForResult next = shadowOf(first).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), next.intent.getComponent().getClassName());
        assertTrue(next.intent.getBooleanExtra("in_first_launch", false));
    }
}
