/*
 * Shows a video feed item as an image, a title and a publisher name, with a play button. Subviews
 * are looked up once inflation finishes, and setItem then fills them. The image view gets a
 * VideoDownloadObserver, which gives the image a light background when a bitmap with transparency
 * loads. Both the image and the play button carry the item as their tag.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLImageView$Align;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.TextDisplay;
import flipboard.gui.section.CoverHelper;
import flipboard.model.FeedItem;

public class VideoDetailView extends FLRelativeLayout implements FeedItemHolder {
    /**
     * The feed item whose image is shown in this view.
     */
    private FeedItem item;

    /** The item's title. */
    String itemTitle;

    /**
     * The layout's subviews.
     */
    FLImageView imageView;
    private TextDisplay titleView;
    private TextDisplay sourceView;
    private View videoPlayButton;

    /**
     * Built from XML; the subview fields stay null until onFinishInflate runs, so setItem must be
     * called after inflation.
     */
    public VideoDetailView(Context context, AttributeSet atts) {
        super(context, atts);
    }

    /**
     * Sets the item this view will show.
     */
    public void setItem(FeedItem value) {
        item = value;
        // The ternary gives a null title when the value is null, but value must still be non-null,
        // because getImage and setTag are called on it below.
        itemTitle = (value != null && value.title != null ? value.title : null);

        imageView.setImage(value.getImage());
        titleView.setText(itemTitle);

        imageView.setTag(value);
        videoPlayButton.setTag(value);

        String sourceText = CoverHelper.getPublisherName(value);
        sourceView.setText(sourceText);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        imageView = (FLImageView) findViewById(R.id.image);
        // The observer keeps this view so it can recolour imageView after the image download
        // finishes.
        imageView.setListener(new VideoDownloadObserver(this));
        imageView.setFade(true);
        imageView.setScaling(false);
        imageView.setAlign(FLImageView$Align.FIT);

        titleView = (TextDisplay) findViewById(R.id.title);
        sourceView = (TextDisplay) findViewById(R.id.source);
        videoPlayButton = findViewById(R.id.video_play_button);
    }

    @Override
    public FeedItem getItem() {
        return item;
    }
}
