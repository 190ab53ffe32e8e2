/*
 * Draws one magazine tile page: a bordered box holding a title, a byline subtitle and an optional
 * sponsored label, with an optional description and follow button below it. The generated view
 * binder fills the view fields during onFinishInflate, and the pixel constants are read there too.
 * The tile size is not taken from the measure specs but is pushed in through onSizeChanged.
 * onMeasure and onLayout both read that size, so it must arrive before a useful measure pass.
 * bindSection fills the text, and onProgress fades the lower views as the page scrolls.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.gui.FLViewGroup;
import flipboard.gui.FollowButton;
import flipboard.gui.ScrollListener;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.Section;

public class PaginatedMagazineTile extends FLViewGroup implements ScrollListener, DetailItem {
    @Bind(R.id.title) public FLTextView titleView;
    @Bind(R.id.sub_title) public FLTextView subTitleView;
    /**
     * May be null when the inflated layout has no such view, like the description and follow
     * button below; every use of these three checks for null first.
     */
    @Bind(R.id.promoted_label) public FLTextView promotedLabelView;
    @Bind(R.id.white_border) public View whiteBorderView;
    @Bind(R.id.description) public FLTextView descriptionView;
    @Bind(R.id.follow_button) public FollowButton followButtonView;

    private int itemSpace;
    /**
     * Pixel height of the follow check drawable, which onLayout reserves below the content when a
     * follow button exists.
     */
    private int followCheckHeight;
    private FeedItem feedItem;
    /**
     * Size of the bordered box as last reported through onSizeChanged; both stay 0 until that
     * call, which would measure the border at zero size.
     */
    private int tileWidth;
    private int tileHeight;

    public PaginatedMagazineTile(Context context) {
        super(context);
    }

    public PaginatedMagazineTile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaginatedMagazineTile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding must come before any measure or layout, because those methods use the bound
        // fields without null checks for title, subtitle and border.
        ButterKnife.bind(this);
        itemSpace = getContext().getResources().getDimensionPixelSize(R.dimen.item_space);
        followCheckHeight = android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.follow_check, null).getIntrinsicHeight();
    }

    @Override
    public final void onSizeChanged(int width, int height) {
        tileWidth = width;
        tileHeight = height;
    }

    @Override
    public final void onProgress(float progress) {
        // Alpha falls off linearly with scroll distance in either direction: progress 0.4 or -0.4
        // gives alpha 0.6, the follow button gets 0.6 and the description 0.35, since it is kept a
        // quarter dimmer.
        float alpha = 1 - Math.abs(progress);
        if (descriptionView != null) descriptionView.setAlpha(alpha - 0.25f);
        if (followButtonView != null) followButtonView.setAlpha(alpha);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int w = tileWidth;
        int h = tileHeight;

        // The border is forced to exactly the reported tile size, and the title and subtitle are
        // then measured to fit inside it less itemSpace on each side.
        whiteBorderView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));

        int textWidth = w - itemSpace * 2;
        titleView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        if (promotedLabelView != null && promotedLabelView.getVisibility() != View.GONE) {
            promotedLabelView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }

        subTitleView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Height left for the description is the full height minus padding, the box height and
        // (next) the follow button height; for example 1200 - 40 - 700 - 100 = 360 pixels, used as
        // an AT_MOST cap.
        int maxTextContentHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom() - h;

        if (followButtonView != null) {
            followButtonView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            maxTextContentHeight -= followButtonView.getMeasuredHeight();
        }

        if (descriptionView != null) {
            descriptionView.measure(MeasureSpec.makeMeasureSpec(w + itemSpace * 2, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(maxTextContentHeight, MeasureSpec.AT_MOST));
        }

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The tile always claims the full size it is offered, whatever its children measured.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int availableWidth = r - l - getPaddingRight();
        int top = getPaddingTop();
        int availableHeight = b - t - getPaddingBottom();
        // totalHeight becomes the vertical slack once the box, the follow check and three
        // description lines with their margins are set aside; half of it shifts everything down to
        // centre the block. Example: 1000 - 20 top padding - 500 box - 40 check - (3 x 30 + 10 +
        // 10) = 330, so the top moves down by 165.
        int totalHeight = availableHeight - top - getTotalOuterHeight(whiteBorderView);

        if (followButtonView != null) {
            totalHeight -= followCheckHeight;
        }
        if (descriptionView != null) {
            MarginLayoutParams descriptionParams = (MarginLayoutParams) descriptionView.getLayoutParams();
            int descriptionHeight = descriptionView.getLineHeight() * 3 + descriptionParams.topMargin;
            totalHeight -= descriptionHeight + descriptionParams.bottomMargin;
        }
        top += totalHeight / 2;

        // The value returned by layoutVerticalTop is added to the start position to find where the
        // content below the box begins.
        int contentTop = top + layoutVerticalTop(whiteBorderView, top, left, availableWidth, 1);
        // title and subtitle are placed inside the border
        int titleTop = top + itemSpace;
        int subTitleTop = titleTop + layoutVerticalTop(titleView, titleTop, left, availableWidth, 1);
        layoutVerticalTop(subTitleView, subTitleTop, left, availableWidth, 1);

        if (promotedLabelView != null && promotedLabelView.getVisibility() != View.GONE) {
            // The sponsored label is bottom-aligned inside the box, itemSpace above its lower
            // edge.
            layoutVerticalBottom(promotedLabelView, top + whiteBorderView.getMeasuredHeight() - itemSpace, left, availableWidth, 1);
        }

        // The description goes directly below the box and the follow button directly below the
        // description.
        int followTop = contentTop + layoutVerticalTop(descriptionView, contentTop, left, availableWidth, 1);
        layoutVerticalTop(followButtonView, followTop, left, availableWidth, 1);
    }

    @Override
    public final void bindSection(Section section, FeedItem item) {
        this.feedItem = item;
        titleView.setText(item.getTitle());
        // The byline is filled only when the author name is non-null and non-empty; otherwise the
        // subtitle is set to an empty string.
        subTitleView.setText(item.getAuthorDisplayName() != null && !item.getAuthorDisplayName().isEmpty() ?
                String.format(getResources().getString(R.string.toc_magazine_byline), item.getAuthorDisplayName()) : "");
        if (descriptionView != null) descriptionView.setText(item.getDescription());
        if (followButtonView != null) {
            followButtonView.setSectionLink(new FeedSectionLink(feedItem));
            followButtonView.setInverted(true);
            followButtonView.centerIcon();
            followButtonView.setFrom("pagebox");
        }
        if (promotedLabelView != null) {
            // Non-sponsored items set the label to GONE, so onMeasure and onLayout skip it.
            if (feedItem.sponsored) {
                promotedLabelView.setText(getResources().getString(R.string.sponsored_title));
                promotedLabelView.setVisibility(VISIBLE);
            } else {
                promotedLabelView.setVisibility(GONE);
            }
        }
    }

    @Override
    public FeedItem getItem() {
        // Null until bindSection has run.
        return feedItem;
    }

    @Override
    public void setBlend(boolean isInBlend) {
    }
}
