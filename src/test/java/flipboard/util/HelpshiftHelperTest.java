package flipboard.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceFragment;

import com.helpshift.Faq;
import com.helpshift.FaqStore;
import com.helpshift.app.FaqActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import flipboard.activities.SettingsActivity;
import flipboard.testing.AppHost;

/** Help: the settings screen's Help item opens the help screen with its questions. */
@RunWith(RobolectricTestRunner.class)
public class HelpshiftHelperTest {

    @After
    public void closeScreens() {
        AppHost.closeAll();
    }

    @Test
    public void settingsHelpOpensQuestions() throws Exception {
        AppHost.pointAtLocalServer();
        Activity settings = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        PreferenceFragment general = (PreferenceFragment) settings.getFragmentManager().findFragmentByTag("0");
        general.onPreferenceTreeClick(general.getPreferenceScreen(), general.findPreference("pref_help"));

        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(FaqActivity.class.getName(), opened.getComponent().getClassName());
        Activity help = AppHost.launch(opened);
        List<String> texts = AppHost.visibleTexts(help);
        List<Faq> questions = FaqStore.all(help);
        assertTrue(questions.size() > 1);
        for (Faq question : questions) {
            assertTrue(texts.toString(), texts.contains(question.title));
        }
    }
}
