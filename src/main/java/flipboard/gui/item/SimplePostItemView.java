/*
 * Shows one feed item as a tile with a title, an image and a small attribution row, and opens the
 * item's detail screen on tap. bindSection stores the section and item and fills the children.
 * onMeasure and onLayout then place the children by imageMode: 1 puts the image under the whole
 * view, and any other value keeps a fixed-width inline image beside the title. setImageMode
 * re-runs bindSection with the stored pair, and both click handlers read the same stored item, so
 * bindSection must run before any of them.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.abtest.AbTestManager;
import flipboard.activities.DetailActivity;
import flipboard.activities.DetailActivityStayOnRotation;
import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLImageView$Align;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLViewGroup;
import flipboard.gui.section.AttributionSmall;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;
import flipboard.analytics.DetailTracker;
import flipboard.util.FlipboardUtil;
import flipboard.util.SocialHelper;

public class SimplePostItemView extends FLViewGroup implements DetailItem {

    @Bind(R.id.simple_post_item_image) FLImageView imageView;
    @Bind(R.id.simple_post_item_title) FLStaticTextView titleTextView;
    @Bind(R.id.simple_post_item_attribution) AttributionSmall attributionView;
    @Bind(R.id.simple_post_item_touch_feedback) View touchFeedbackView;

    @BindDimen(R.dimen.section_simple_post_inline_image_width) int inlineImageWidth;

    private Section section;
    private FeedItem item;
    /**
     * Only the value 1 selects the whole-view image mode; every other value, including the default
     * 0, takes the inline branch in measure, layout and bind.
     */
    int imageMode = 0;
    /**
     * Passed unchanged as the content-discovery extra when onClick starts the detail activity; it
     * stays null unless setFrom is called.
     */
    private Bundle from;

    public SimplePostItemView(Context context) {
        super(context);
        initView(context);
    }

    public SimplePostItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SimplePostItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * The layout must be inflated into this view before ButterKnife.bind, since binding looks the
     * children up by id and fails if any is missing.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.simple_post_item, this);
        ButterKnife.bind(this);
        attributionView.setTouchFeedbackDisabled(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view always takes the full size it is offered, and the feedback overlay is given
        // exactly that size so it covers the whole tile.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int wSpecExact = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int hSpecExact = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        touchFeedbackView.measure(wSpecExact, hSpecExact);

        // The attribution is measured first because its outer height is then passed as height
        // already used, which keeps the title and image clear of the attribution row.
        measureChildView(attributionView, widthMeasureSpec, heightMeasureSpec);
        int iconAreaHeight = getOuterHeight(attributionView);

        if (imageMode == 1) {
            // Image fills the whole view
            imageView.measure(wSpecExact, hSpecExact);
            measureChildWithMargins(titleTextView, widthMeasureSpec, 0, heightMeasureSpec, iconAreaHeight);
        } else {
            MarginLayoutParams lp = (MarginLayoutParams) imageView.getLayoutParams();
            // The inline image gets an exact width of its margins plus inlineImageWidth, and the
            // same total is passed to the title as width used; with a 100 px image width and 8 px
            // side margins, w is 116, and the title is measured in the offered width less 116 and
            // less its own margins and padding.
            int w = lp.leftMargin + inlineImageWidth + lp.rightMargin;
            int imageWidthSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            measureChildWithMargins(imageView, imageWidthSpec, 0, heightMeasureSpec, iconAreaHeight);

            int textUsedWidth = w;
            measureChildWithMargins(titleTextView, widthMeasureSpec, textUsedWidth, heightMeasureSpec, iconAreaHeight);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int parentLeft = getPaddingLeft();
        int parentRight = right - left - getPaddingRight();
        int governingBottom = bottom - top - getPaddingBottom();
        int nextBottom;

        int available;

        // Attribution view at the bottom
        available = layoutVerticalBottom(attributionView, governingBottom, parentLeft, parentRight, Gravity.CENTER_HORIZONTAL);
        // The title and the inline image are placed against nextBottom, which is the content
        // bottom less the value returned for the attribution, so they stack above it.
        nextBottom = governingBottom - available;

        layoutVerticalBottom(titleTextView, nextBottom, parentLeft, parentRight, Gravity.LEFT);

        if (imageMode == 1) {
            imageView.layout(0, 0, imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
        } else {
            layoutVerticalBottom(imageView, nextBottom, parentLeft, parentRight, Gravity.RIGHT);
        }

        touchFeedbackView.layout(0, 0, touchFeedbackView.getMeasuredWidth(), touchFeedbackView.getMeasuredHeight());
    }

    public int getImageMode() {
        return imageMode;
    }

    public void setImageMode(int mode) {
        // Re-binding happens only when the mode changes and an item is already bound, so the text
        // colour and the attribution inversion follow the new mode.
        if (imageMode != mode) {
            imageMode = mode;
            if (item != null) {
                bindSection(section, item);
            }
        }
    }

    @Override
    public final void bindSection(Section section, FeedItem item) {
        setTag(item);

        this.section = section;
        this.item = item;

        if (imageMode == 1) {
            titleTextView.setTextColorResource(R.color.background_light);
            attributionView.setInverted(true);
        } else {
            titleTextView.setTextColorResource(R.color.text_black);
            attributionView.setInverted(false);
        }
        titleTextView.setText(item.getStrippedTitle());

        attributionView.setAttributionType(AbTestManager.getSectionStyle());

        attributionView.bindSection(section, item);


        imageView.reset();
        // Items without an image leave the image view INVISIBLE rather than GONE, so it is still
        // measured and laid out in its slot.
        if (item.hasImage()) {
            imageView.setVisibility(View.VISIBLE);
            Image image = item.getImage();
            // FIT alignment is set only when the image's hints contain nocrop; otherwise the
            // alignment is left as it was after reset.
            if (image.original_hints != null && image.original_hints.contains("nocrop")) {
                imageView.setAlign(FLImageView$Align.FIT);
            }

            imageView.setSize(image.original_width, image.original_height);

            imageView.setImage(image);
        } else {
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    @Override
    public void setBlend(boolean blend) {
    }

    public void setFrom(Bundle from) {
        this.from = from;
    }

    @OnClick void onClick() {
        // The context is cast to FlipboardActivity, so this view must sit in one, and section and
        // item must already have been set by bindSection.
        Activity context = (FlipboardActivity) getContext();
        FeedItem item = this.item;
        String sectionId = section.tocSection.remoteid;
        Bundle from = this.from;

        DetailTracker.trackItemOpened(item);
        if (item.sourceMagazineURL != null) {
            item.sourceMagazineURL = FlipboardUtil.rewriteCdnUrl(item.sourceMagazineURL, false);
        }
        // Flipmag items open DetailActivity and all other items open DetailActivityStayOnRotation;
        // either one receives the section id, the item id and the from bundle.
        Intent intent = new Intent(context, item.isFlipmagItem() ? DetailActivity.class : DetailActivityStayOnRotation.class);
        intent.putExtra("sid", sectionId);
        intent.putExtra("extra_current_item", item.id);
        intent.putExtra("extra_opened_from_section_fragment", false);
        intent.putExtra("extra_content_discovery_from_source", from);
        context.startActivity(intent);
    }

    @OnClick(R.id.item_action_bar_flip_button) void onFlipClicked() {
        SocialHelper.showSharePreviewSheet((FlipboardActivity) getContext(), this, null, item, UsageEvent$SocialActionNavFrom.partner_end_card);
    }
}
