/*
 * Waits on a promoted video ad's download and, once the download ends, inserts the ad on the UI
 * thread and stops listening. A timeout, a missing file or a failure is logged as an unwanted
 * usage event but still leads to insertion. Any other status is ignored and leaves the listener
 * attached.
 */
package flipboard.gui.section;

import flipboard.io.DownloadTask;
import flipboard.usage.UsageLogger;
import flipboard.io.Download$Status;
import flipboard.model.Ad;
import flipboard.toolbox.usage.UsageEvent$EventAction;

final class SectionFragment$53 extends DownloadTask {

    SectionFragment$53(SectionFragment section, Ad videoAd) {
        fragment = section;
        ad = videoAd;
    }

    @Override
    public final void onMessage(Object source, Object message, Object data) {
        Download$Status status = (Download$Status) message;
        switch (status) {
            case Timeout:
            case NotFound:
            case Failed:
                UsageLogger.log(UsageEvent$EventAction.unwanted, "promoted_video_download_unavailable");
                // falls through: the ad is inserted either way
            case Ready:
                fragment.flipboardManager.runOnUiThread(new SectionFragment$53$1(this));
                download.removeListener(this);
                break;
            default:
                break;
        }
    }

    final SectionFragment fragment;
    final Ad ad;


}
