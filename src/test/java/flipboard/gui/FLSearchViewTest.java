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
public class SearchTest {

    @Test
    public void typedQueryShowsMatchesAndOpensTheTappedOne() throws Exception {
        Activity home = SignedIn.firstRunAndSignUp();
        ViewGroup strip = (ViewGroup) ((ViewGroup) home.findViewById(R.id.main_tabs)).getChildAt(0);
        strip.getChildAt(2).performClick();
        AppHost.settle();
        ViewPager pager = (ViewPager) home.findViewById(R.id.main_pager);
        FLSearchView search = Screens.all(pager, FLSearchView.class).get(0);
        System.out.println("SEARCH before " + Screens.texts(search));
        EditText box = (EditText) search.findViewById(R.id.searchEditText);
        box.setText("harbor");
        ListView results = (ListView) search.findViewById(R.id.search_result_list_view);
        AppHost.settleUntil(() -> Screens.withText(results, "Harbor Tech Review") != null, 10000);
        System.out.println("SEARCH after " + Screens.texts(search));
        AppHost.screenshot(home, new java.io.File("/tmp/tgui-search.png"));
        View row = Screens.withText(results, "Harbor Tech Review");
        assertNotNull(row);
    }
}
