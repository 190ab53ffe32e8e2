/*
 * Checks that usage events reach the local server's usage count in batches, and that a batch
 * refused while the server is in maintenance still arrives later. The order is required. The app
 * is pointed at the server and a screen is put in front. The user-present broadcast then makes the
 * app fetch the server's config, which enables the logger. Only then are events submitted. Counts
 * are compared against a baseline because the server is shared between tests.
 */
package flipboard.usage;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import flipboard.activities.FirstRunActivity;
import flipboard.localserver.LocalServer;
import flipboard.testing.AppHost;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;

/** Usage events go in batches to the usage host the config names, the local server's /usage. */
@RunWith(RobolectricTestRunner.class)
public class UsageLoggerTest {

    /**
     * Ends maintenance even when an assertion failed partway, so later tests on the shared server
     * are not refused.
     */
    @After
    public void endMaintenance() throws Exception {
        AppHost.server().setMaintenance(false, null);
    }

    /**
     * Each round creates and submits one event, so count is the number of events sent.
     */
    private static void submit(int count) {
        for (int i = 0; i < count; i++) {
            UsageEvent.create(UsageEvent$EventAction.enter, UsageEvent$EventCategory.widget)
                    .set(UsageEvent$CommonEventData.type, "medium").set(UsageEvent$CommonEventData.target_id, "next").submit();
        }
    }

    @Test
    public void batchesReachTheServerAndARefusedOneGoesLater() throws Exception {
        final LocalServer server = AppHost.server();
        AppHost.pointAtLocalServer();
        // A screen in front is part of what makes the app check the server's config.
        ActivityController<FirstRunActivity> screen = Robolectric.buildActivity(FirstRunActivity.class).setup();
        // with the app in front and the screen unlocked it checks the server's config, which names
        // the usage host (the config inside the app names none)
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // Waits up to 15 seconds for the config to name a usage host, which is when isEnabled
        // turns true.
        assertTrue("no usage host", AppHost.settleUntil(UsageLogger::isEnabled, 15000));

        // A baseline, because events from earlier tests may already be counted on the shared
        // server.
        final int before = server.getUsageEventCount();
        submit(20);
        // The test treats 20 events as a full batch, sent without any other trigger. The check
        // uses at least rather than equals, in case other events also arrive.
        assertTrue("full batch not sent", AppHost.settleUntil(() -> server.getUsageEventCount() >= before + 20, 10000));

        // while the server is down the batch stays on the device; it goes when the app leaves the screen
        server.setMaintenance(true, null);
        final int during = server.getUsageEventCount();
        submit(20);
        // Gives the refused send time to happen while maintenance is still on.
        AppHost.settle();
        server.setMaintenance(false, null);
        // Three more events are too few for a full batch, so only leaving the screen sends them.
        submit(3);
        // Pausing and stopping the screen is the app leaving the screen.
        screen.pause().stop();
        // 20 refused plus 3 new gives 23 above the count taken during maintenance.
        assertTrue("refused batch lost", AppHost.settleUntil(() -> server.getUsageEventCount() >= during + 23, 10000));
    }
}
