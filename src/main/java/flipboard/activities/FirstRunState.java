/*
 * Holds what a first-run screen passes to its next instance across a configuration change: the
 * chosen sections, the first-launch config and the build task still running. The constructor takes
 * the activity but keeps no reference to it, and every field is final.
 */
package flipboard.activities;

import flipboard.model.ConfigFirstLaunch;
import flipboard.model.FirstRunSection;
import flipboard.util.FirstLaunchHandler;

import java.util.Set;

/**
 * What FirstRunActivity keeps across a configuration change: the sections chosen, the first launch
 * config and a running build. The screen being replaced is not kept, so it can be collected.
 */
final class FirstRunState {
    final Set<FirstRunSection> selectedSections;
    final ConfigFirstLaunch firstLaunchConfig;
    final FirstLaunchHandler buildTask;

    FirstRunState(FirstRunActivity activity, Set<FirstRunSection> selectedSections, ConfigFirstLaunch firstLaunchConfig,
                  FirstLaunchHandler buildTask) {
        this.selectedSections = selectedSections;
        this.firstLaunchConfig = firstLaunchConfig;
        this.buildTask = buildTask;
    }
}
