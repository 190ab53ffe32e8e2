/*
 * A feed card showing an item's title and attribution, optionally over its image, with a ripple
 * view covering the card. Construction styles the view, inflates its layout into itself and binds
 * the child fields, so every child exists before measuring. The fillImage flag decides sizing and
 * look: when true the card takes the height it is given and draws light text over the image,
 * otherwise it is only as tall as title plus attribution and the image is hidden. bindSection
 * stores the item that the flip button later shares.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.activities.FlipboardActivity;
import flipboard.app.AppStyleable;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLImageView$Align;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLViewGroup;
import flipboard.gui.section.AttributionSmall;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;
import flipboard.util.SocialHelper;

import io.sweers.barber.Barber;

public class HomeFeedCoverItem extends FLViewGroup implements DetailItem {
    /**
     * Set by styling in the constructor; read by onMeasure and bindSection.
     */
    public boolean fillImage;
    @Bind(R.id.home_feed_cover_item_image) FLImageView itemImageView;
    @Bind(R.id.home_feed_cover_item_text) FLStaticTextView titleTextView;
    @Bind(R.id.home_feed_cover_item_attribution) AttributionSmall attributionSmall;
    @Bind(R.id.home_feed_cover_ripple) View rippleView;

    FeedItem feedItem;

    public HomeFeedCoverItem(Context context) {
        super(context);
        setUpView(null);
    }

    public HomeFeedCoverItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpView(attrs);
    }

    public HomeFeedCoverItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUpView(attrs);
    }

    /**
     * Styling runs first so fillImage is known; the layout is inflated into this view, which is
     * why ButterKnife.bind(this) can find the children.
     */
    private void setUpView(AttributeSet attrs) {
        Barber.style(this, attrs, AppStyleable.HomeFeedCoverItem);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.home_feed_cover_item, this);
        ButterKnife.bind(this);
        attributionSmall.setTouchFeedbackDisabled(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

        measureChildView(titleTextView, widthMeasureSpec, heightMeasureSpec);
        measureChildView(attributionSmall, widthMeasureSpec, heightMeasureSpec);
        measureChildView(itemImageView, widthMeasureSpec, heightMeasureSpec);

        int height = 0;
        // With fillImage, an exact 400px height spec gives height 400 and the image is forced to
        // width by 400; otherwise height is the outer heights of title and attribution plus
        // vertical padding, e.g. 60 + 24 + 16 + 16 = 116.
        if (fillImage) {
            height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
            itemImageView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            height = getTotalOuterHeight(titleTextView, attributionSmall) + getPaddingTop() + getPaddingBottom();
        }

        // The ripple always matches the card's full measured size.
        rippleView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int leftLimit = getPaddingLeft();
        int rightLimit = right - left - getPaddingRight();

        // The image sits at the top inside horizontal padding while the ripple ignores padding;
        // text stacks upward from the bottom, attribution first, and its used height is subtracted
        // so the title lands directly above it.
        layoutVerticalTop(itemImageView, 0, leftLimit, rightLimit, 1);
        layoutVerticalTop(rippleView, 0, 0, right - left, 1);

        int bottomLimit = bottom - top - getPaddingBottom();
        bottomLimit -= layoutVerticalBottom(attributionSmall, bottomLimit, leftLimit, rightLimit, 1);
        layoutVerticalBottom(titleTextView, bottomLimit, leftLimit, rightLimit, 1);
    }

    @Override
    public final void bindSection(Section section, FeedItem feedItem) {
        setTag(feedItem);
        this.feedItem = feedItem;

        titleTextView.setText(feedItem.getStrippedTitle());
        attributionSmall.bindSection(section, feedItem);

        // Light text and inverted attribution are for drawing over an image; they are reset to
        // dark and non-inverted when the item has no image.
        if (fillImage) {
            titleTextView.setTextColor(getResources().getColor(R.color.background_light));
            attributionSmall.setInverted(true);

            if (feedItem.hasImage()) {
                Image image = feedItem.getImage();
                if (image != null) {
                    // A nocrop hint switches the image to FIT alignment before its original size
                    // and image are set.
                    if (image.original_hints != null && image.original_hints.contains("nocrop")) {
                        itemImageView.setAlign(FLImageView$Align.FIT);
                    }
                    itemImageView.setSize(image.original_width, image.original_height);
                    itemImageView.setImage(feedItem.getImage());
                }

                itemImageView.setVisibility(View.VISIBLE);
            } else {
                itemImageView.setVisibility(View.GONE);
                titleTextView.setTextColor(getResources().getColor(R.color.true_black));
                attributionSmall.setInverted(false);
            }
        } else {
            itemImageView.setVisibility(GONE);
        }
    }

    @Override
    public FeedItem getItem() {
        return feedItem;
    }

    @Override
    public void setBlend(boolean blend) {
    }

    @OnClick(R.id.item_action_bar_flip_button)
    void onFlipClicked() {
        // The context must be a FlipboardActivity or the cast fails; the shared item is the one
        // last passed to bindSection.
        FlipboardActivity activity = (FlipboardActivity) getContext();
        SocialHelper.showSharePreviewSheet(activity, this, null, feedItem, UsageEvent$SocialActionNavFrom.cover_page);
    }
}
