/*
 * Signs up, switches to the second main tab and taps the last tile of its grid to get the picker's
 * intent. It launches that intent twice: first while the local server reports maintenance, where
 * some topics must still be offered, then normally, where every topic must be a flipboard/topic/
 * id not already followed. Topics are found through their TopicInfo tag by collect. The first
 * topic is then picked, Next is tapped, and the user must now hold that section.
 */
package flipboard.gui.firstrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.activities.GenericFragmentActivity;
import flipboard.app.R;
import flipboard.gui.FLDynamicGridView;
import flipboard.gui.Screens;
import flipboard.gui.SignedIn;
import flipboard.model.TopicInfo;
import flipboard.service.FlipboardManager;
import flipboard.testing.AppHost;

/**
 * The in-app topic picker, opened from the "+" tile of the following tab: the topics the server
 * recommends, less those already followed; the ones picked are followed. Without the server it
 * falls back to the bundled topics.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryPickerCloudTest {

    @Test
    public void plusTileOpensRecommendedTopicsAndFollowsThePickedOne() throws Exception {
        Activity home = SignedIn.firstRunAndSignUp();
        // The tab strip is the first child of the tab layout, and its child 1 is the second tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) home.findViewById(R.id.main_tabs)).getChildAt(0);
        strip.getChildAt(1).performClick();
        AppHost.settle();
        ViewPager pager = (ViewPager) home.findViewById(R.id.main_pager);
        FLDynamicGridView grid = Screens.all(pager, FLDynamicGridView.class).get(0);
        // The "+" tile is the adapter's last position. getChildAt uses the same number, which
        // holds only while the grid shows from position 0 with every tile laid out.
        int plus = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getChildAt(plus), plus, 0);
        Intent picker = shadowOf(home).getNextStartedActivity();
        assertEquals(GenericFragmentActivity.class.getName(), picker.getComponent().getClassName());

        // with the server down for maintenance the picker offers the bundled topics instead
        List<View> topics = new ArrayList<>();
        // Maintenance is switched off in finally, so a failure here does not leave the server down
        // for the second launch or for later tests.
        AppHost.server().setMaintenance(true, "down for a moment");
        try {
            Activity offline = AppHost.launch(picker);
            CategoryPickerCloud bundled = (CategoryPickerCloud) offline.findViewById(R.id.picker_topic_cloud);
            // The list is cleared on each poll so retries do not pile up duplicates.
            AppHost.settleUntil(() -> {
                topics.clear();
                collect(bundled, topics);
                return !topics.isEmpty();
            }, 10000);
            assertFalse("nothing offered", topics.isEmpty());
        } finally {
            AppHost.server().setMaintenance(false, null);
        }

        Activity screen = AppHost.launch(picker);
        CategoryPickerCloud cloud = (CategoryPickerCloud) screen.findViewById(R.id.picker_topic_cloud);
        AppHost.settleUntil(() -> {
            topics.clear();
            collect(cloud, topics);
            // The wait ends only once the first offered topic has a flipboard/topic/ remote id,
            // not as soon as any topic appears.
            return !topics.isEmpty() && ((TopicInfo) topics.get(0).getTag()).remoteid.startsWith("flipboard/topic/");
        }, 10000);
        List<String> followed = new ArrayList<>();
        // Followed ids are taken from each section's toc remote id after loading, so they can be
        // compared with the offered topic ids.
        for (flipboard.service.Section section : FlipboardManager.sharedInstance.currentUser.sections) {
            followed.add(section.tocSection.remoteid);
        }
        assertFalse("no topics offered", topics.isEmpty());
        for (View topic : topics) {
            String id = ((TopicInfo) topic.getTag()).remoteid;
            assertTrue(id, id.startsWith("flipboard/topic/"));
            assertFalse(id + " is followed already", followed.contains(id));
        }

        TopicInfo picked = (TopicInfo) topics.get(0).getTag();
        topics.get(0).performClick();
        screen.findViewById(R.id.category_next_button).performClick();
        // Next finishes the picker; the wait gives up after 5000 ms.
        AppHost.settleUntil(screen::isFinishing, 5000);
        assertTrue(screen.isFinishing());
        assertNotNull(picked.remoteid, FlipboardManager.sharedInstance.currentUser.getSectionByRemoteId(picked.remoteid));
    }

    private static void collect(View view, List<View> out) {
        // Works like SignedIn's topic walk: a hidden view is skipped, but its children are still
        // visited.
        if (view.getVisibility() == View.VISIBLE && view.getTag() instanceof TopicInfo) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
