/*
 * Builds extra text for crash reports about one page: its items as JSON, then the number of items
 * and the number of item views.
 */
package flipboard.gui.section;

import flipboard.json.JsonMapper;
import flipboard.service.HockeyAppCrashListener;

final class DebugInfoProvider extends HockeyAppCrashListener {
    final SectionPage page;

    DebugInfoProvider(SectionPage page) {
        this.page = page;
    }

    @Override
    public final String getExtraInfo() {
        return JsonMapper.toJson(page.items) + "\n\nnumber of items = " + page.items.size() + "\nnumber of subViews = " + page.itemViews.size();
    }
}
