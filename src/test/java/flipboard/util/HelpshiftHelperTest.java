/*
 * Checks the help screens through real launches. Settings' Help item opens the question list with
 * every stored question visible. The about screen's logo opens help, where a search filters and
 * marks the questions. With the server in maintenance, a link opens a detail page instead. Every
 * screen is started through AppHost.launch, so closeAll in the @After can close them all.
 */
package flipboard.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.helpshift.Faq;
import com.helpshift.FaqStore;
import com.helpshift.app.FaqActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import flipboard.activities.AboutActivity;
import flipboard.activities.DetailActivityStayOnRotation;
import flipboard.activities.SettingsActivity;
import flipboard.app.R;
import flipboard.testing.AppHost;

/** Help: the settings screen's Help item opens the help screen with its questions, which can be searched; a link opens instead. */
@RunWith(RobolectricTestRunner.class)
public class HelpshiftHelperTest {

    @After
    public void closeScreens() {
        // Closes every screen the test launched, so nothing they subscribed to carries into the
        // next test.
        AppHost.closeAll();
    }

    @Test
    public void settingsHelpOpensQuestions() throws Exception {
        AppHost.pointAtLocalServer();
        Activity settings = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        // The general settings page is the fragment tagged "0".
        PreferenceFragment general = (PreferenceFragment) settings.getFragmentManager().findFragmentByTag("0");
        // Acts as a tap on the Help item.
        general.onPreferenceTreeClick(general.getPreferenceScreen(), general.findPreference("pref_help"));

        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(FaqActivity.class.getName(), opened.getComponent().getClassName());
        Activity help = AppHost.launch(opened);
        List<String> texts = AppHost.visibleTexts(help);
        // Every stored question title must be among the visible texts, and there must be more than
        // one question.
        List<Faq> questions = FaqStore.all(help);
        assertTrue(questions.size() > 1);
        for (Faq question : questions) {
            assertTrue(texts.toString(), texts.contains(question.title));
        }
    }

    /** Searching the questions: only matching ones stay, with the terms (of three letters or more) marked. */
    @Test
    public void searchMarksTerms() throws Exception {
        AppHost.pointAtLocalServer();
        Activity about = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));
        // Tapping the logo on the about screen opens help.
        about.findViewById(R.id.about_flipboard_logo).performClick();
        Activity help = AppHost.launch(shadowOf(about).getNextStartedActivity());
        EditText search = findFirst(help.getWindow().getDecorView(), EditText.class);
        // "in" has only two letters, so only "magazine" counts as a term to match and mark.
        search.setText("magazine in");
        // Lets the list filter for the typed text.
        AppHost.settle();

        ListView list = findFirst(help.getWindow().getDecorView(), ListView.class);
        assertEquals(1, list.getAdapter().getCount());
        // Builds row 0 directly from the adapter and reads its title view.
        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1);
        Spanned title = (Spanned) row.getText();
        assertEquals("How do I collect stories in a magazine?", title.toString());
        BackgroundColorSpan[] marks = title.getSpans(0, title.length(), BackgroundColorSpan.class);
        // Exactly one span is marked, and it covers "magazine".
        assertEquals(1, marks.length);
        assertEquals("magazine", title.subSequence(title.getSpanStart(marks[0]), title.getSpanEnd(marks[0])).toString());
    }

    /** With a link (an alert's), help opens that page and not the questions. */
    @Test
    public void linkOpensThatPage() throws Exception {
        AppHost.pointAtLocalServer();
        // the server's settings can't be had: the reader compares the link with the bundled help addresses
        AppHost.server().setMaintenance(true, null);
        // try and finally, so maintenance ends even when an assertion fails.
        try {
            Activity about = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));
            String link = AppHost.server().getBaseUrl() + "/article/harbor-1";
            HelpshiftHelper.openHelp(about, link);
            Intent opened = shadowOf(about).getNextStartedActivity();
            assertEquals(DetailActivityStayOnRotation.class.getName(), opened.getComponent().getClassName());
            // The link is handed to the detail screen unchanged.
            assertEquals(link, opened.getStringExtra("detail_open_url"));
            Activity page = AppHost.launch(opened);
            // The page is open and not finishing at once.
            assertTrue(page instanceof DetailActivityStayOnRotation && !page.isFinishing());
        } finally {
            AppHost.server().setMaintenance(false, null);
        }
    }

    /**
     * Depth-first search with a parent before its children. Returns the first view of the type, or
     * null when there is none.
     */
    private static <T extends View> T findFirst(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findFirst(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
