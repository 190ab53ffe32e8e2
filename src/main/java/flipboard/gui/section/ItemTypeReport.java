/*
 * Crash-report listener used for feed items of unknown type; its extra info is the whole item
 * serialized to JSON.
 */
package flipboard.gui.section;

import flipboard.json.JsonMapper;
import flipboard.model.FeedItem;
import flipboard.service.HockeyAppCrashListener;

final class ItemTypeReport extends HockeyAppCrashListener {
    private final FeedItem item;

    ItemTypeReport(FeedItem item) {
        this.item = item;
    }

    @Override
    public final String getExtraInfo() {
        return JsonMapper.toJson(this.item);
    }
}
