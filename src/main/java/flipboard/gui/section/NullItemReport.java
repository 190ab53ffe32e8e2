/*
 * Crash-report listener used when no view could be built for an item; its extra info is the item's
 * toString plus a newline, or "item is null".
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;
import flipboard.service.HockeyAppCrashListener;

final class NullItemReport extends HockeyAppCrashListener {
    private final FeedItem item;

    NullItemReport(FeedItem item) {
        this.item = item;
    }

    @Override
    public final String getExtraInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.item == null ? "item is null" : this.item.toString()).append("\n");
        return sb.toString();
    }
}
