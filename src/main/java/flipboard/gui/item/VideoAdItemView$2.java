/*
 * Click handler for the video frame: it reports the ad's video click and opens the video ad, and
 * it does nothing when the item has no videoInfo.
 */
package flipboard.gui.item;

import android.view.View;

import flipboard.service.FLAdManager;
import flipboard.util.VideoUtil;

// Referenced classes of package flipboard.gui.item:
// VideoAdItemView

final class VideoAdItemView$2
    implements android.view.View.OnClickListener
{

    final VideoAdItemView itemView;

    @Override
    public final void onClick(View view)
    {
		if (itemView.item.videoInfo != null) {
			FLAdManager.trackClick(itemView.item.videoInfo.clickValue, itemView.item.videoInfo.clickTrackingUrls);
			VideoUtil.openVideoAd(itemView.getContext(), itemView.item.videoInfo);
		}
    }

    VideoAdItemView$2(VideoAdItemView videoaditemview)
    {
        itemView = videoaditemview;
    }
}
