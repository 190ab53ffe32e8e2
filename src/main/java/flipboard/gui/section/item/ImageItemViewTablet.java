/*
 * Lays out a tablet feed card where the image fills the padded area and the title and attribution
 * are overlaid at its bottom over a gradient. bindSection fills the children. onMeasure needs the
 * section and item already bound, because the first time the width drops under 300dp it replaces
 * the attribution child with a newly inflated small layout and binds that. onLayout places the
 * attribution against the bottom edge with the title just above it, lays the gradient along the
 * image's bottom, and centers a play button for video items.
 */
package flipboard.gui.section.item;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.item.DetailItem;
import flipboard.gui.section.CoverHelper;
import flipboard.gui.section.SectionChildView;
import flipboard.model.FeedItem;
import flipboard.service.Section;

public class ImageItemViewTablet extends ViewGroup implements View.OnClickListener, View.OnLongClickListener, DetailItem {
    /**
     * Inset used on both sides: the attribution is inset by it once and the title twice.
     */
    private final int miniSpace;

    FLImageView image;
    FLStaticTextView title;
    SectionChildView attribution;
    private View gradient;
    FeedItem item;

    /**
     * Makes sure the small attribution is swapped in at most once, however many measure passes
     * follow.
     */
    private boolean attributionSmallApplied;
    private Section section;
    ImageButton videoButton;

    public ImageItemViewTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
        miniSpace = getResources().getDimensionPixelSize(R.dimen.item_space_mini);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).registerForContextMenu(this);
        image = (FLImageView) findViewById(R.id.image);
        image.setOnClickListener(this);
        image.setOnLongClickListener(this);
        title = (FLStaticTextView) findViewById(R.id.title);
        attribution = (SectionChildView) findViewById(R.id.attribution);
        gradient = findViewById(R.id.gradient);
    }

    @Override
    public final void bindSection(Section section, FeedItem item) {
        this.item = item;
        this.section = section;
        setTag(item);

        if (item.isVideo()) {
            videoButton = new ImageButton(getContext());
            videoButton.setBackgroundDrawable(null);
            videoButton.setImageResource(R.drawable.audio_play_button_inverted);
            // Play button clicks go straight to this card's performClick, the same place image
            // clicks reach through onClick.
            videoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performClick();
                }
            });
            addView(videoButton);
        }
        image.setImage(item.getImage());
        String titleText = item.getStrippedTitle();
        // The title falls back from the stripped title to the cover title and is hidden when both
        // are null.
        if (titleText != null) {
            title.setText(titleText);
        } else if (CoverHelper.getCoverTitle(item) != null) {
            title.setText(CoverHelper.getCoverTitle(item));
        } else {
            title.setVisibility(GONE);
        }
        attribution.bindSection(section, item);
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    @Override
    public void setBlend(boolean b) {
        // not making any leaf-level changes here
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int screenWidthDp = (int) (width / getResources().getDisplayMetrics().density);
        if (screenWidthDp < 300 && !attributionSmallApplied) {
            // The replacement gets the same id so lookups by R.id.attribution still find it. It is
            // bound at once because a freshly inflated view has no data.
            removeView((View) attribution);
            attribution = (SectionChildView) View.inflate(getContext(), R.layout.attribution_item_small, null);
            attribution.setId(R.id.attribution);
            attribution.bindSection(section, item);
            addView((View) attribution);
            attributionSmallApplied = true;
        }

        int childWidth = width - getPaddingLeft() - getPaddingRight();
        int childHeight = height - getPaddingTop() - getPaddingBottom();
        int titleWidth = childWidth - miniSpace * 2;
        int titleHeight = childHeight - getPaddingBottom() * 2;

        // Always inverted, because the attribution is drawn over the image.
        attribution.setInverted(true);
        image.measure(
                MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        // The attribution is inset by miniSpace on each side and may take the remaining height.
        attribution.measure(
                MeasureSpec.makeMeasureSpec(childWidth - miniSpace * 2, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(childHeight - miniSpace * 2, MeasureSpec.AT_MOST));
        if (title.getVisibility() == VISIBLE) {
            title.measure(
                    MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.AT_MOST));
            // The gradient is measured only when the title is visible, at 1.5 times the
            // attribution plus title height: 90px and 150px give 360px.
            gradient.measure(
                    widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(
                            (int) (1.5 * (attribution.getMeasuredHeight() + title.getMeasuredHeight())),
                            MeasureSpec.EXACTLY));
        }

        if (videoButton != null) {
            videoButton.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST));
        }

        this.setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        // image with title overlaid at bottom
        image.layout(paddingLeft, paddingTop, paddingLeft + image.getMeasuredWidth(), paddingTop + image.getMeasuredHeight());
        // The attribution's bottom sits miniSpace above the bottom padding edge, and the title's
        // bottom meets the attribution's top.
        int attributionBottom = bottom - top - paddingBottom - miniSpace;
        attribution.layout(paddingLeft + miniSpace, attributionBottom - attribution.getMeasuredHeight(), paddingLeft + miniSpace + attribution.getMeasuredWidth(), attributionBottom);
        if (title.getVisibility() == VISIBLE) {
            int titleTop = attributionBottom - attribution.getMeasuredHeight();
            titleTop -= title.getMeasuredHeight();
            title.layout(paddingLeft + miniSpace * 2, titleTop, paddingLeft + miniSpace * 2 + title.getMeasuredWidth(), titleTop + title.getMeasuredHeight());
            // White text when the image extends down to the title, black when the title lies below
            // the image.
            if (image.getBottom() >= title.getTop()) {
                title.setTextColor(getResources().getColor(R.color.white));
            } else {
                title.setTextColor(getResources().getColor(R.color.black));
            }
        }

        if (gradient.getVisibility() == VISIBLE) {
            // The gradient ends at the image's bottom edge and extends upward by its measured
            // height.
            gradient.layout(0, image.getBottom() - gradient.getMeasuredHeight(), gradient.getMeasuredWidth(), image.getBottom());
        }

        if (videoButton != null) {
            // Centers the play button horizontally on the image's measured width and vertically on
            // the image's laid-out middle.
            int videoButtonLeft = image.getMeasuredWidth()/2 - videoButton.getMeasuredWidth()/2;
            int videoButtonTop = image.getTop() + image.getMeasuredHeight()/2 - videoButton.getMeasuredHeight()/2;
            videoButton.layout(videoButtonLeft, videoButtonTop, videoButtonLeft + videoButton.getMeasuredWidth(), videoButtonTop + videoButton.getMeasuredHeight());
        }
    }

    @Override
    public void onClick(View v) {
        // clicks on children are forwarded to this view
        performClick();
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns this card's own long-click result, which can open the context menu registered in
        // onFinishInflate.
        return performLongClick();
    }

}
