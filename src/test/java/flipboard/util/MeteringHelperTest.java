/*
 * Exercises MeteringHelper's per-partner article quota for the dailypaper service. The first three
 * distinct articles come back COUNTED and a fourth gets NONE, while an article already read or an
 * item not metered gets FULL. The test then backdates the partner's period start by two days to
 * show that the next lookup starts a new period with a zero count. Each test nulls the static
 * servicePrefs first so preferences held from an earlier test are not reused.
 */
package flipboard.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.model.FeedItem;
import flipboard.testing.AppHost;

/** A partner's article quota: three articles a day by default, re-reads free. */
@RunWith(RobolectricTestRunner.class)
public class MeteringHelperTest {
    private Application app;

    @Before
    public void start() throws Exception {
        MeteringHelper.servicePrefs = null;
        app = AppHost.pointAtLocalServer();
    }

    /**
     * A metered item for the dailypaper service; only its source URL varies between calls, and
     * that URL is what tells articles apart for the quota.
     */
    private static FeedItem article(String url) {
        FeedItem item = new FeedItem();
        item.meteringEnabled = true;
        item.contentService = "dailypaper";
        item.sourceURL = url;
        return item;
    }

    @Test
    public void quotaCountsNewArticlesAndResetsNextDay() {
        for (int i = 1; i <= 3; i++) {
            FeedItem item = article("https://paper.example/story" + i);
            // Each unseen article is COUNTED, and markItemRead then records it against the period.
            assertEquals(MeteringHelper$AccessType.COUNTED, MeteringHelper.getAccessType(app, item));
            MeteringHelper.markItemRead(app, item);
        }
        assertEquals(3, MeteringHelper.getItemsReadThisPeriod(app, "dailypaper"));
        // Three reads use up the default quota, so a fourth unseen article is refused.
        assertEquals(MeteringHelper$AccessType.NONE, MeteringHelper.getAccessType(app, article("https://paper.example/story4")));
        // an article already read stays open, whatever its scheme
        assertEquals(MeteringHelper$AccessType.FULL, MeteringHelper.getAccessType(app, article("http://paper.example/story2")));
        FeedItem free = article("https://paper.example/free");
        // With metering switched off the item is outside the quota, so it stays open even with the
        // quota used up.
        free.meteringEnabled = false;
        assertEquals(MeteringHelper$AccessType.FULL, MeteringHelper.getAccessType(app, free));
        // A read article still gets a metering footer.
        assertNotNull(MeteringHelper.getMeteringFooter(app, article("http://paper.example/story1")));

        // the next day the quota starts again
        app.getSharedPreferences("shared_prefs_metering_dailypaper", Context.MODE_PRIVATE).edit()
                .putLong("start_of_period", System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L).commit();
        // With start_of_period backdated two days in the partner's preference file, the next
        // lookup treats the period as over: story4 is COUNTED again and the stored count reads 0.
        assertEquals(MeteringHelper$AccessType.COUNTED, MeteringHelper.getAccessType(app, article("https://paper.example/story4")));
        assertEquals(0, MeteringHelper.getItemsReadThisPeriod(app, "dailypaper"));
        // Only checks that the footer for a new article in the fresh period contains the digit 1.
        assertTrue(MeteringHelper.getMeteringFooter(app, article("https://paper.example/story5")).meterMessage.contains("1"));
    }
}
