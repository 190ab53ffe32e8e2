/*
 * Listens for app-state messages and records a section view, with the background navigation
 * source, when the app is backgrounded.
 */
package flipboard.gui.section;

import flipboard.toolbox.AppStateHelper$Message;
import flipboard.toolbox.MessageListener;
import flipboard.toolbox.usage.UsageEvent$SectionNavFrom;

final class SectionFragment$12 implements MessageListener {
    final SectionFragment fragment;

    SectionFragment$12(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onMessage(Object obj, Object obj2, Object obj3) {
        // The second argument carries the message, and any state other than BACKGROUNDED is
        // ignored.
        if (((AppStateHelper$Message) obj2) == AppStateHelper$Message.BACKGROUNDED) {
            this.fragment.trackSectionViewed(UsageEvent$SectionNavFrom.background);
        }
    }
}
