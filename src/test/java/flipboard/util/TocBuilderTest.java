/*
 * Drives TocBuilder.buildSelectedSections as the first-run screen does when the user confirms
 * picks. In the main test, two topics are picked and two device-conditional sections are
 * configured. One lists this device's maker in upper case; the other is limited to a model that
 * never matches. The build must finish the first-run activity, start LaunchActivity and end first
 * launch. It must also leave the user's sections, cover stories aside, as the matching conditional
 * section followed by the picks in pick order, each of which must then load items. A second test
 * turns on server maintenance first and expects a notice fragment instead.
 */
package flipboard.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import flipboard.activities.FirstRunActivity;
import flipboard.activities.LaunchActivity;
import flipboard.model.ConditionalSection;
import flipboard.model.ConditionalSection$Conditions;
import flipboard.model.ConfigFirstLaunch;
import flipboard.model.FirstRunSection;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.testing.AppHost;

/** The first table of contents, built from the topics picked on the first-run screen. */
@RunWith(RobolectricTestRunner.class)
public class TocBuilderTest {

    @After
    public void endMaintenance() throws Exception {
        AppHost.server().setMaintenance(false, null);
    }

    /**
     * Finds a choosable section by remoteid in the first-launch config; fails the test, naming the
     * id, when the config lacks it.
     */
    private static FirstRunSection section(ConfigFirstLaunch config, String remoteid) {
        for (FirstRunSection section : config.SectionsToChooseFrom) {
            if (section.remoteid.equals(remoteid)) {
                return section;
            }
        }
        throw new AssertionError(remoteid);
    }

    /**
     * Builds a config entry that adds section at position index when its conditions hold; a null
     * list leaves that condition unset.
     */
    private static ConditionalSection conditional(FirstRunSection section, int index, List<String> manufacturers, List<String> devices) {
        ConditionalSection conditional = new ConditionalSection();
        conditional.section = section;
        conditional.index = index;
        conditional.conditions = new ConditionalSection$Conditions();
        conditional.conditions.manufacturers = manufacturers;
        conditional.conditions.devices = devices;
        return conditional;
    }

    @Test
    public void pickedTopicsBecomeTheTableOfContentsAndTheAppOpens() throws Exception {
        AppHost.pointAtLocalServer();
        AppHost.settle();
        FlipboardManager manager = FlipboardManager.sharedInstance;
        FirstRunActivity activity = Robolectric.buildActivity(FirstRunActivity.class).setup().get();
        ConfigFirstLaunch config = manager.loadFirstLaunchSections();
        // A LinkedHashSet keeps pick order, which the expected table of contents below relies on.
        Set<FirstRunSection> picks = new LinkedHashSet<>(Arrays.asList(section(config, "flipboard/topic/technology"), section(config, "flipboard/topic/food")));
        // sections the config adds on some devices only: this one's maker matches, the other's model not
        manager.getConfigSetting().ConditionalFirstLaunchSections = Arrays.asList(
                conditional(section(config, "flipboard/feed/open-road"), 0, Collections.singletonList(Build.MANUFACTURER.toUpperCase()), null),
                conditional(section(config, "flipboard/feed/field-notes"), 0, null, Collections.singletonList("no-such-phone")));

        TocBuilder.buildSelectedSections(activity, config, picks, new FirstLaunchHandler(activity));
        // The build is asynchronous; its completion is detected by the first-run activity
        // finishing within 15 seconds.
        assertTrue("first run not finished", AppHost.settleUntil(activity::isFinishing, 15000));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(manager.isFirstLaunch());

        final List<Section> toc = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (Section section : manager.currentUser.sections) {
            // Cover stories are held among the user's sections too, so they are skipped to compare
            // only the built table of contents.
            if (section != manager.currentUser.coverStoriesSection) {
                toc.add(section);
                ids.add(section.tocSection.remoteid);
            }
        }
        // Traced order: open-road matches by maker and goes in at index 0, field-notes is left out
        // because the device is not no-such-phone, and the two picks follow in set order.
        assertEquals(Arrays.asList("flipboard/feed/open-road", "flipboard/topic/technology", "flipboard/topic/food"), ids);
        // Each section fetches its own feed; all three must have items within 10 seconds.
        assertTrue("sections not loaded", AppHost.settleUntil(() -> toc.get(0).hasItems() && toc.get(1).hasItems() && toc.get(2).hasItems(), 10000));
    }

    @Test
    public void serverInMaintenanceIsShownInsteadOfOpening() throws Exception {
        AppHost.pointAtLocalServer();
        AppHost.settle();
        FirstRunActivity activity = Robolectric.buildActivity(FirstRunActivity.class).setup().get();
        ConfigFirstLaunch config = FlipboardManager.sharedInstance.loadFirstLaunchSections();
        // Maintenance is switched on only after the config has loaded, so just the build's own
        // requests are refused.
        AppHost.server().setMaintenance(true, null);
        TocBuilder.buildSelectedSections(activity, config, new LinkedHashSet<>(Collections.singletonList(section(config, "flipboard/topic/science"))),
                new FirstLaunchHandler(activity));
        assertTrue("no maintenance notice",
                AppHost.settleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("maintenance") != null, 10000));
        // The activity must stay open while the maintenance notice is shown.
        assertFalse(activity.isFinishing());
    }
}
