/*
 * Runs a SectionSync over two new sections against the local server and checks both of its
 * outcomes. A listener on each section records the section's remote id when an update ends with
 * changes. The test then waits for the dialog tagged success and compares its title and the
 * recorded ids.
 */
package flipboard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.BaseDialogFragment;
import flipboard.model.FLObject;
import flipboard.testing.AppHost;
import flipboard.toolbox.MessageListener;

/**
 * Fetching sections for offline reading, as settings starts it: every section of the batch loads
 * to its end, and once their downloads and commentary settle the user is told the sync is
 * complete.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionSyncTest {

    @Test
    public void syncLoadsTheSectionsAndSaysSo() throws Exception {
        AppHost.pointAtLocalServer();
        FlipboardActivity activity = ServerCalls.inFront().get();
        Section science = new Section("flipboard/topic/science", "Science", "flipboard", null, false);
        Section food = new Section("flipboard/topic/food", "Food", "flipboard", null, false);
        List<String> ended = new CopyOnWriteArrayList<>();
        for (Section section : Arrays.asList(science, food)) {
            section.addObserver((MessageListener<Section, Section$Message, Object>) (s, message, data) -> {
                // Only an END_UPDATE whose data has changes set to TRUE counts, since
                // Boolean.TRUE.equals is false for a missing or null value, so an update without
                // changes adds nothing.
                if (message == Section$Message.END_UPDATE && Boolean.TRUE.equals(((FLObject) data).get("changes"))) {
                    ended.add(s.tocSection.remoteid);
                }
            });
        }

        new SectionSync(activity, Arrays.asList(science, food)).startSync();
        assertTrue("no end of sync", ServerCalls.await(() -> activity.getSupportFragmentManager().findFragmentByTag("success") != null));
        BaseDialogFragment done = (BaseDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("success");
        assertEquals(activity.getString(R.string.sync_complete), done.title);
        // The expected list is ordered, so science must end before food and each must end exactly
        // once; a second END_UPDATE with changes would add a third entry and fail.
        assertEquals(Arrays.asList("flipboard/topic/science", "flipboard/topic/food"), ended);
    }
}
