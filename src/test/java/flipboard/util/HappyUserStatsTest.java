/*
 * Drives the static happy-user counters and reads the values straight from the app's shared
 * preferences. In order, the test covers the first check on a new install, counting flips and
 * detail views, a crash resetting them, and the pruning of old launch times when the app resumes.
 * Each step depends on the state the one before it left.
 */
package flipboard.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.service.FlipboardManager;
import flipboard.testing.AppHost;

/** The counters behind the rate-me "happy user" gate. */
@RunWith(RobolectricTestRunner.class)
public class HappyUserStatsTest {

    @Test
    public void countersFollowCrashesFlipsViewsAndLaunches() throws Exception {
        AppHost.pointAtLocalServer();
        SharedPreferences prefs = FlipboardManager.sharedInstance.prefs;
        // a new install is not happy yet: the crash-free days count from the first check
        assertFalse(HappyUserStats.isHappyUser());
        // The first check itself stores the crash timestamp, so it is above 0 afterwards.
        assertTrue(prefs.getLong("happy_user_key_last_crash", 0) > 0);

        for (int i = 0; i < 5; i++) {
            // Five calls here show up below as five flips.
            HappyUserStats.notifyStatsChanged();
        }
        HappyUserStats.recordDetailView();
        HappyUserStats.recordDetailView();
        // The flip count is written asynchronously, hence the polling. The detail views are
        // already stored when they are checked.
        assertTrue("flips not counted", AppHost.settleUntil(() -> prefs.getInt("happy_user_key_flips_since_last_crash", 0) == 5, 5000));
        assertEquals(2, prefs.getInt("happy_user_key_detail_views_since_last_crash", 0));

        // A crash sets both counters back to 0 and leaves the user not happy.
        HappyUserStats.recordCrash();
        assertEquals(0, prefs.getInt("happy_user_key_flips_since_last_crash", 0));
        assertEquals(0, prefs.getInt("happy_user_key_detail_views_since_last_crash", 0));
        assertFalse(HappyUserStats.isHappyUser());

        // launches older than the period are forgotten
        long now = System.currentTimeMillis();
        // Eight days ago and one day ago, in milliseconds. Only the older time should be dropped.
        String old = String.valueOf(now - 8 * 24 * 60 * 60 * 1000L);
        String recent = String.valueOf(now - 24 * 60 * 60 * 1000L);
        prefs.edit().putStringSet("active_user_key_app_launches", new HashSet<>(Arrays.asList(old, recent))).commit();
        // Resuming adds the current launch and drops the old one, so the set becomes the recent
        // time plus now, 2 entries.
        HappyUserStats.recordAppResume();
        AppHost.settle();
        java.util.Set<String> launches = prefs.getStringSet("active_user_key_app_launches", null);
        assertEquals(2, launches.size());
        assertTrue(launches.contains(recent));
        assertFalse(launches.contains(old));
    }
}
