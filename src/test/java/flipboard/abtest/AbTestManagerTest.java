/*
 * Robolectric test of AbTestManager. Saving server experiments sets CoverHelper's static options
 * and the reported list, loading from prefs reapplies them, and experiments from pushes are stored
 * once each. The @After hook restores CoverHelper's statics, because the test changes global state
 * that later tests would see.
 */
package flipboard.abtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.app.R;
import flipboard.gui.section.CoverHelper;
import flipboard.json.JsonMapper;
import flipboard.model.FLObject;
import flipboard.service.FlipboardManager;

/** Experiments the server assigns in its user info, and the ones pushes report. */
@RunWith(RobolectricTestRunner.class)
public class AbTestManagerTest {

    @After
    public void restoreCoverSettings() {
        CoverHelper.showBylines = true;
        CoverHelper.tagBorderRes = R.drawable.topic_tag_border_selector;
        CoverHelper.authorType = "author";
    }

    private static Set<String> all() {
        // Reported experiments are a comma-joined list of id_group pairs; a set ignores their
        // order.
        return new HashSet<>(Arrays.asList(AbTestManager.getAllExperiments().split(",")));
    }

    @Test
    public void serverExperimentsAreAppliedKeptAndReported() {
        // Four experiments go in, and the expected list below has 55, 170 and 156 but not 999.
        FLObject experiments = JsonMapper.fromJson("{\"55\":{\"group\":\"3\"},\"170\":{\"group\":\"2\",\"data\":\"topic\"},"
                + "\"156\":{\"client_test\":true,\"group\":\"4\"},\"999\":{\"client_test\":true,\"group\":\"1\"}}", FLObject.class);
        AbTestManager.saveServerExperiments(experiments);
        assertFalse(CoverHelper.showBylines);
        assertEquals(R.drawable.topic_tag_border_blue_selector, CoverHelper.tagBorderRes);
        assertEquals("topic", CoverHelper.authorType);
        assertEquals(new HashSet<>(Arrays.asList("55_3", "170_2", "156_4")), all());

        // the next start applies them again before the server is asked
        CoverHelper.showBylines = true;
        AbTestManager.loadServerExperiments(FlipboardManager.sharedInstance.prefs);
        assertFalse(CoverHelper.showBylines);

        // a push's experiment is recorded once, next to the server's
        AbTestManager.addClientExperiment("11", "22");
        AbTestManager.addClientExperiment("1", "2");
        // The repeated pair checks de-duplication: prefs keep a single 1_2 after 11_22.
        AbTestManager.addClientExperiment("1", "2");
        assertEquals("11_22,1_2", FlipboardManager.sharedInstance.prefs.getString("experiments_from_client", null));
        assertTrue(all().containsAll(Arrays.asList("11_22", "1_2", "55_3")));
    }
}
