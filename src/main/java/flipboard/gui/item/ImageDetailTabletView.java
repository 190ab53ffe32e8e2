/*
 * A tablet detail card showing a feed item's image, title, publisher and, for videos, a play
 * button. onFinishInflate looks up the children and configures the image view, so setItem may only
 * be called after inflation; getItem returns the last item set.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import flipboard.app.R;
import flipboard.gui.DownloadCallback;
import flipboard.gui.FLImageView;
import flipboard.gui.FLImageView$Align;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.TextDisplay;
import flipboard.gui.section.CoverHelper;
import flipboard.io.CachedBitmap;
import flipboard.io.Download$Status;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;

public class ImageDetailTabletView extends FLRelativeLayout implements FeedItemHolder {

    FLImageView imageView;
    private TextDisplay titleView;
    private TextDisplay sourceView;
    private ImageButton videoPlayButton;
    private FeedItem item;
    String title;

    public ImageDetailTabletView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setItem(FeedItem item) {
        this.item = item;
        // title is null when the item or its title is null, but the item must be non-null since
        // its methods are called below.
        this.title = item == null || item.title == null ? null : item.title;
        imageView.setImage(item.getImage());
        titleView.setText(title);
        imageView.setTag(item);
        sourceView.setText(CoverHelper.getPublisherName(item));
        // The play button is hidden for non-video items, so a reused view does not keep it visible
        // after showing a video.
        if (item.isVideo()) {
            videoPlayButton.setVisibility(VISIBLE);
            videoPlayButton.setTag(item);
        } else {
            videoPlayButton.setVisibility(GONE);
            videoPlayButton.setTag(null);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (FLImageView) findViewById(R.id.image);
        // Only onFinished acts: an image with alpha gets a light background behind its transparent
        // areas, with the change posted to the UI thread through the shared manager.
        imageView.setListener(new DownloadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onStatusChanged(Download$Status status) {

            }

            @Override
            public void onFinished(CachedBitmap cachedBitmap) {
                if (cachedBitmap != null && cachedBitmap.hasAlpha2()) {
                    FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setBackgroundColor(getContext().getResources().getColor(R.color.background_light));
                        }
                    });
                }
            }
        });
        imageView.setFade(true);
        imageView.setScaling(false);
        imageView.setAlign(FLImageView$Align.FIT);

        titleView = (TextDisplay) findViewById(R.id.title);
        sourceView = (TextDisplay) findViewById(R.id.source);
        videoPlayButton = (ImageButton) findViewById(R.id.video_play_button);
    }

    @Override
    public FeedItem getItem() {
        return item;
    }
}
