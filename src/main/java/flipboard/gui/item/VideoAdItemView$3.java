/*
 * Click handler for the rest of the ad item: it reports the item-level click value and tracking
 * URLs, then hands the item's sourceURL to FLAdManager.handleAdLink with the bound section.
 */
package flipboard.gui.item;

import android.view.View;

import flipboard.service.FLAdManager;

// Referenced classes of package flipboard.gui.item:
// VideoAdItemView

final class VideoAdItemView$3
    implements android.view.View.OnClickListener
{

    final VideoAdItemView itemView;

    @Override
    public final void onClick(View view)
    {
	 	FLAdManager.trackClick(itemView.item.clickValue, itemView.item.clickTrackingUrls);
        FLAdManager.handleAdLink(itemView.getContext(), itemView.section, itemView.item.sourceURL);
    }

    VideoAdItemView$3(VideoAdItemView videoaditemview)
    {
        itemView = videoaditemview;
    }
}
