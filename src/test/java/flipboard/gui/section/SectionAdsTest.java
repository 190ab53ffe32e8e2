/*
 * Opens the technology topic against the local server, waits for the fragment's ad manager, then
 * flips forward up to five times. After each flip it scans every built page for an AdPage. The ad
 * is expected when the current page index is 4, placed at index 5 with an AdGroup at the same
 * index in the fragment's groups. Two further flips carry the reader through the ad, and the
 * server's ad event log is polled for the reported impression.
 */
package flipboard.gui.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.activities.SectionActivity;
import flipboard.gui.flipping.FlipContainer;
import flipboard.gui.flipping.FlipUtil$Direction;
import flipboard.gui.flipping.Flips;
import flipboard.localserver.LocalServer;
import flipboard.testing.AppHost;

/**
 * Ads in a section: FLAdManager asks the local ad server for an ad when the section opens, and once
 * the reader has seen the pages the ad asks for, an ad page goes in after the page reached; seeing
 * it reports the impression to the ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionAdsTest {

    @Test
    public void pageAdFromTheAdServerFollowsThePagesItWaitsFor() throws Exception {
        AppHost.pointAtLocalServer();
        SectionScreen.signIn(SectionFragmentTest.TECHNOLOGY, "flipboard/topic/science");
        SectionActivity activity = SectionScreen.open(SectionFragmentTest.TECHNOLOGY);
        final SectionFragment fragment = activity.sectionFragment;
        final FlipContainer flipView = fragment.flipView;
        // The ad manager is set only after the section opens; flips made before it exists could
        // not place an ad.
        SectionScreen.settleUntil(() -> fragment.adManager != null);

        int adIndex = -1;
        // Stops at the first flip that produces an ad page, or after five flips; otherwise adIndex
        // stays -1.
        for (int flip = 0; flip < 5 && adIndex < 0; flip++) {
            Flips.complete(flipView, FlipUtil$Direction.NEXT);
            // Waits for page building to finish after each flip, so a just-inserted ad page is
            // counted.
            SectionScreen.settleUntil(() -> !fragment.addingPages.get());
            for (int i = 0; i < flipView.getNumberOfPages(); i++) {
                if (flipView.getChildViewAt(i) instanceof AdPage) {
                    adIndex = i;
                }
            }
        }
        // The ad is never expected on the first page, so index 0 counts as missing.
        assertTrue("no ad page", adIndex > 0);
        // the garden show ad wants four pages seen before it, and lands after the page reached
        assertEquals(4, flipView.getCurrentViewIndex());
        assertEquals(5, adIndex);
        AdPage page = (AdPage) flipView.getChildViewAt(adIndex);
        // The impression value is also the failure message.
        assertTrue(page.getAd().impression_value, page.getAd().impression_value.endsWith("-garden-show"));
        assertTrue(fragment.groups.get(adIndex) instanceof Group$AdGroup);

        // Flipping from page 4 shows the ad at 5 and then moves past it; seeing the ad is what
        // reports the impression.
        Flips.complete(flipView, FlipUtil$Direction.NEXT);
        Flips.complete(flipView, FlipUtil$Direction.NEXT);
        LocalServer server = AppHost.server();
        // Waits for the event before asserting, since reporting happens asynchronously.
        SectionScreen.settleUntil(() -> server.getAdEvents().toString().contains("impression impression garden-show"));
        assertTrue(AppHost.server().getAdEvents().toString(), AppHost.server().getAdEvents().toString().contains("impression impression garden-show"));
    }
}
