/*
 * Shows a promoted video item as a stacked label, a video frame measured with equal width and
 * height, and a text block with title and description. Child views are bound in onFinishInflate,
 * which also subscribes to the player state. bindSection then stores the section and item, chooses
 * between cached video playback and a still fallback, and attaches the two click handlers. The
 * item, section and child fields are package-visible and are read by those handlers and the state
 * subscriber. applyTheme colours the view from fixed resources or from the item's own colours,
 * depending on blend.
 */
package flipboard.gui.item;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLFlippableVideoView;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.FLViewGroup;
import flipboard.io.Download;
import flipboard.io.DownloadCache;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.usage.UsageLogger;
import flipboard.util.ColorUtil;

public class VideoAdItemView extends FLViewGroup implements DetailItem {

    @Bind(R.id.promoted_label)
    FLTextView promotedLabel;
    @Bind(R.id.promoted_video_frame)
    FrameLayout videoFrame;
    @Bind(R.id.promoted_video_text)
    LinearLayout videoText;
    @Bind(R.id.promoted_video_play_button)
    ImageView playButton;
    @Bind(R.id.promoted_video_video_view)
    FLFlippableVideoView videoView;
    @Bind(R.id.promoted_video_progress_bar)
    ProgressBar progressBar;
    @Bind(R.id.promoted_video_fallback_image)
    FLImageView fallbackImage;
    @Bind(R.id.promoted_video_title)
    FLTextView title;
    @Bind(R.id.promoted_video_description)
    FLTextView description;

    FeedItem item;
    Section section;
    /**
     * When true, applyTheme uses fixed black-on-light colours and sans typefaces instead of the
     * item's colours; it starts false.
     */
    private boolean blend = false;

    public VideoAdItemView(Context context) {
        this(context, null, 0);
    }

    public VideoAdItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoAdItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthPacked, int heightPacked) {
        final int width = MeasureSpec.getSize(widthPacked);
        final int height = MeasureSpec.getSize(heightPacked);


        measureChildView(promotedLabel, widthPacked, heightPacked);
        // The height available for th video frame and text
        int videoSpecSize = height - promotedLabel.getMeasuredHeight();

        // The video frame takes 80% of that height when the view is wider than that
        boolean inmedia_manager_menuMode = width > (int) (videoSpecSize * 0.80);
        // With a 1000 px height and a 40 px label, 960 px remain and the threshold is 768. A 600
        // px width is not above it, so the frame is a 600 px square with the normal dimensions. A
        // 900 px width is above it, giving a 768 px square and the small dimensions.
        int videoFrameSize = inmedia_manager_menuMode ? (int) (videoSpecSize * 0.80) : width;
        int videoFrameWidthSpec = MeasureSpec.makeMeasureSpec(videoFrameSize, MeasureSpec.EXACTLY);
        int videoFrameHeightSpec = MeasureSpec.makeMeasureSpec(videoFrameSize, MeasureSpec.EXACTLY);

        // Measure the video frame
        measureChildView(videoFrame, videoFrameWidthSpec, videoFrameHeightSpec);

        // Measure the rest of the space for the video text
        videoSpecSize -= videoFrame.getMeasuredHeight();

        Resources resources = getResources();
        // Text sizes and paddings depend on whether the video frame was shrunk
        int titleTopMargin;
        int descriptionTopMargin;
        int horizontalPadding;
        int verticalPadding;

        if (inmedia_manager_menuMode) {
            titleTopMargin = resources.getDimensionPixelSize(R.dimen.video_title_text_small);
            descriptionTopMargin = resources.getDimensionPixelSize(R.dimen.video_description_title_small);
            horizontalPadding = resources.getDimensionPixelSize(R.dimen.video_horizontal_padding_small);
            verticalPadding = resources.getDimensionPixelSize(R.dimen.video_vertical_padding_small);
        } else {
            titleTopMargin = resources.getDimensionPixelSize(R.dimen.video_title_text_normal);
            descriptionTopMargin = resources.getDimensionPixelSize(R.dimen.video_description_title_normal);
            horizontalPadding = resources.getDimensionPixelSize(R.dimen.video_horizontal_padding_normal);
            verticalPadding = resources.getDimensionPixelSize(R.dimen.video_vertical_padding_normal);
        }

        // Margins and padding are set before videoText is measured, so the measurement reflects
        // the dimension set chosen above.
        title.setMargins(0, titleTopMargin);
        description.setMargins(0, descriptionTopMargin);

        videoText.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        // videoText gets the full width and, as an UNSPECIFIED spec, the height left below the
        // frame; in the 600 px case it is offered 360 px but may measure taller.
        measureChildView(videoText, widthPacked, MeasureSpec.makeMeasureSpec(videoSpecSize, MeasureSpec.UNSPECIFIED));

        setMeasuredDimension(width, height);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int parentLeft = getPaddingLeft();
        int parentRight = right - left - getPaddingRight();

        // Children stack from the top: the label at y 0, the frame from the label's bottom and the
        // text from the frame's bottom, with no top padding applied.
        layoutVerticalTop(promotedLabel, 0, parentLeft, parentRight, Gravity.NO_GRAVITY);
        layoutVerticalTop(videoFrame, promotedLabel.getBottom(), parentLeft, parentRight, Gravity.CENTER);
        layoutVerticalTop(videoText, videoFrame.getBottom(), parentLeft, parentRight, Gravity.CENTER_VERTICAL);
    }

    @Override
    public void onFinishInflate() {
        // Binding must come first because applyTheme and the subscription use the bound fields;
        // applyTheme returns early here while no item is bound yet.
        ButterKnife.bind(this);
        applyTheme();
        // The subscriber reacts to each state message from videoView by showing or hiding the play
        // button, the spinner and the fallback still.
        videoView.getVideoStateObservable().subscribe(new VideoAdItemView$1(this));
    }

    @Override
    public final void bindSection(Section section, FeedItem item) {
        this.section = section;
        this.item = item;
        // posterImage may be null when showFallbackImage is reached; it then sets no still.
        if (this.item.posterImage != null && this.item.posterImage.videoURL != null) {
            // The poster's video URL is queued with the download cache; only a download that is
            // already ready plays, and anything else shows the still and logs an unwanted event.
            Download download = DownloadCache.instance.enqueue(this.item.posterImage.videoURL, false, false);
            if (download.isReady()) {
                // Play from cache
                videoView.setVideoUri(Uri.fromFile(download.failure.getFile()));
                videoView.setVisibility(VISIBLE);
                fallbackImage.setVisibility(GONE);
            } else {
                // If the video isn't downloaded yet (invalid, or something else failed), just show the still image + play overlay
                UsageLogger.logEvent(UsageEvent$EventAction.unwanted, "promoted_video_download_unavailable_while_showing");
                showFallbackImage();
            }
        } else {
            // No video URL, fall back to showing the still
            UsageLogger.logEvent(UsageEvent$EventAction.unwanted, "promoted_video_null_while_showing");
            showFallbackImage();
        }

        // New listeners are created on every bind and replace the previous ones; both read the
        // item and section fields when clicked, not at bind time.
        videoFrame.setOnClickListener(new VideoAdItemView$2(this));

        setOnClickListener(new VideoAdItemView$3(this));

        // applyTheme runs again now that item is set, since its earlier calls return early while
        // item is null.
        applyTheme();

        title.setText(VideoAdItemView.this.item.title);
        description.setText(this.item.description);
        setTag(item);
    }


    @Override
    public FeedItem getItem() {
        return item;
    }

    @Override
    public void setBlend(boolean blend) {
        // The flag is kept even when nothing is bound yet, and it takes effect through applyTheme
        // on the next bindSection.
        this.blend = blend;
        applyTheme();
    }

    void showFallbackImage() {
        // Reads item, so it relies on bindSection having run; it hides the video view and spinner
        // and shows the still and play button.
        if (item.posterImage != null) {
            fallbackImage.setImage(item.posterImage.mediumURL);
        }
        fallbackImage.setVisibility(VISIBLE);
        playButton.setVisibility(VISIBLE);
        videoView.setVisibility(GONE);
        progressBar.setVisibility(GONE);
    }

    private void applyTheme() {
        // Returns early before binding, so calls from onFinishInflate, or from setBlend before any
        // item is bound, change nothing.
        if (item == null || title == null || description == null) {
            return;
        }
        int textColor;
        int backgroundColor;
        if (blend) {
            Resources resources = getResources();
            textColor = resources.getColor(R.color.text_black);
            backgroundColor = resources.getColor(R.color.background_light);
            title.setTypeface(FlipboardManager.sharedInstance.boldTypeface);
            description.setTypeface(FlipboardManager.sharedInstance.normalTypeface);
        } else {
            // Without blend, the colours come from the item's hex strings through ColorUtil and
            // serif typefaces are used.
            textColor = ColorUtil.parseHexColor(item.textColor);
            backgroundColor = ColorUtil.parseHexColor(item.backgroundColor);
            title.setTypeface(FlipboardManager.sharedInstance.boldSerifTypeface);
            description.setTypeface(FlipboardManager.sharedInstance.normalSerifTypeface);
        }
        title.setTextColor(textColor);
        description.setTextColor(textColor);
        setBackgroundColor(backgroundColor);
    }
}
