/*
 * Observer for the ad's video player state: it keeps the play button, the progress bar and the
 * fallback still in step with each state message.
 */
package flipboard.gui.item;

import android.view.View;

import flipboard.gui.VideoMessageHolder;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.usage.UsageLogger;
import flipboard.util.SimpleSubscriber;

// Referenced classes of package flipboard.gui.item:
// VideoAdItemView

final class VideoAdItemView$1 extends SimpleSubscriber
{

    final VideoAdItemView itemView;

    @Override
    public final void onNext(Object obj) {
        // Any object other than a VideoMessageHolder fails this cast, and states not listed in the
        // switch are ignored.
        VideoMessageHolder videomessageholder = (VideoMessageHolder) obj;
        switch (videomessageholder.message) {
            case Playing:
            case Paused:
            case Stopped:
                itemView.playButton.setVisibility(View.VISIBLE);
                itemView.progressBar.setVisibility(View.GONE);
                break;
            // Preparing shows the spinner but leaves the play button as it was, while Playing,
            // Paused and Stopped hide the spinner and show the play button.
            case Preparing:
                itemView.progressBar.setVisibility(View.VISIBLE);
                break;
            case Error:
                UsageLogger.logEvent(UsageEvent$EventAction.unwanted, "promoted_video_mediaplayer_error");
                itemView.showFallbackImage();
                break;
        }
    }

    VideoAdItemView$1(VideoAdItemView videoaditemview)
    {
        itemView = videoaditemview;
    }
}
