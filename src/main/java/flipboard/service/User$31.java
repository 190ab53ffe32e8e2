/*
 * State change that removeSection passes to syncUserState to take a section out of user.sections.
 * A section not in that list, such as a library or hidden section, is logged and reported as
 * unchanged. syncUserState then returns false, and removeSection skips its database delete and
 * events. A removed section stops reporting to the user's listener, and an unsubscribe usage event
 * is sent when tracking is on.
 */
package flipboard.service;

import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.util.Log;

final class User$31 implements StateChanger {
    final User user;
    final Section section;
    final boolean trackUnsubscribe;
    final String navFrom;

    User$31(User user, Section section, boolean trackUnsubscribe, String navFrom) {
        this.user = user;
        this.section = section;
        this.trackUnsubscribe = trackUnsubscribe;
        this.navFrom = navFrom;
    }

    @Override
    public final boolean apply() {
        // indexOf finds the first element equal to the section.
        int indexOf = user.sections.indexOf(section);
        boolean removed;
        if (indexOf < 0) {
            User.log.error("failed to find section for deleting: %s", section.tocSection.remoteid);
            removed = false;
        } else {
            user.sections.remove(indexOf);
            // Without this, the user would keep handling RELOGIN from a section it no longer
            // holds.
            section.removeObserver(user.sectionListener);
            Log logger = User.log;
            // trackUnsubscribe is removeSection's sync argument; applyServerState passes false, so
            // server-driven removals send no event.
            if (trackUnsubscribe) {
                UsageEvent.create(UsageEvent$EventAction.unsubscribe, UsageEvent$EventCategory.section)
                        .set(UsageEvent$CommonEventData.section_id, section.tocSection.remoteid)
                        .set(UsageEvent$CommonEventData.partner_id, section.meta.partnerId)
                        .set(UsageEvent$CommonEventData.nav_from, navFrom).set(UsageEvent$CommonEventData.type, section.tocSection.feedType)
                        .submit();
            }
            removed = true;
        }
        // The result becomes syncUserState's changed flag.
        return removed;
    }
}
