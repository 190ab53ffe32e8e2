/*
 * Database task from insertSection that inserts a row for a new section: the uid, the position,
 * and the TocSection descriptor and section meta as JSON bytes. The returned row id becomes
 * section.sectionId, which later updates and deletes match on. A negative id is treated as a
 * failed insert and skips the subscribe usage event.
 */
package flipboard.service;

import android.content.ContentValues;

import flipboard.json.JsonMapper;
import flipboard.model.TocSection;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.util.Log;

final class User$22 extends DatabaseHandler {
    final User user;
    final Section section;
    final boolean trackSubscribe;
    final String navFrom;

    User$22(User user, Section section, boolean trackSubscribe, String navFrom) {
        this.user = user;
        this.section = section;
        this.trackSubscribe = trackSubscribe;
        this.navFrom = navFrom;
    }

    @Override
    public final void execute() {
        ContentValues values = new ContentValues();
        values.put("uid", user.uid);
        values.put("pos", Integer.valueOf(section.position));
        values.put("descriptor", JsonMapper.toJson(section.tocSection).getBytes());
        values.put("metaData", JsonMapper.toJson(section.getMeta()).getBytes());
        section.sectionId = insert(values);
        if (section.sectionId >= 0) {
            // trackSubscribe carries insertSection's populate argument; applyServerState passes
            // false, so sections arriving from the server send no subscribe event.
            if (trackSubscribe) {
                // The event records the section's remote id, the navigation source and the feed
                // type.
                UsageEvent.create(UsageEvent$EventAction.subscribe, UsageEvent$EventCategory.section)
                        .set(UsageEvent$CommonEventData.section_id, section.tocSection.remoteid)
                        .set(UsageEvent$CommonEventData.nav_from, navFrom).set(UsageEvent$CommonEventData.type, section.tocSection.feedType)
                        .submit();
            }
            Log logger = User.log;
            TocSection tocSection = section.tocSection;
            Integer.valueOf(section.sectionId);
            section.getMeta();
        }
    }
}
