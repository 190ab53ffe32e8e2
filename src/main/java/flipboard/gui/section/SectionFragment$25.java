/*
 * A subscriber for paginated feed-item lists that handles only errors. Each error is wrapped in a
 * RuntimeException whose message names the error's class, such as "IOException during pagination",
 * and saved through the HockeyApp exception handler without being rethrown.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;
import flipboard.service.HockeyAppCrashListener;
import flipboard.toolbox.Format;
import flipboard.toolbox.rx.SimpleSubscriber;

import java.util.List;

import net.hockeyapp.android.ExceptionHandler;

final class SectionFragment$25 extends SimpleSubscriber<List<FeedItem>> {
    final SectionFragment fragment;

    SectionFragment$25(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onError(Throwable th) {
        ExceptionHandler.saveException(new RuntimeException(Format.format("%s during pagination", th.getClass().getSimpleName()), th), new HockeyAppCrashListener());
    }
}
