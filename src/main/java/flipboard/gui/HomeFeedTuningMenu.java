/*
 * A card menu that stacks a two-tile header, an optional description line and an action list, and
 * reacts when the header's tiles are tapped. onFinishInflate binds the children, registers this
 * view as the header's ToggleListener and gives the header the border paint. After that, each tap
 * calls onVisibilityChanged or onLoadingChanged, which shows or removes the description, logs a
 * usage event and sends a preference request. feedItem and section must be assigned before any
 * tap, because every callback dereferences both.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.usage.UsageEventFactory;
import flipboard.model.FeedItem;
import flipboard.service.FlapService;
import flipboard.service.Section;
import flipboard.toolbox.rx.AsyncComputation;
import flipboard.toolbox.rx.Transformers;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.util.SimpleSubscriber;

public class HomeFeedTuningMenu extends FLViewGroup implements ToggleListener {

    @Bind(R.id.tuning_menu_header)
    HomeFeedTuningMenuHeader homeFeedTuningMenuHeader;

    @Bind(R.id.tuning_menu_list)
    public HomeFeedTuningMenuList homeFeedTuningMenuList;

    @BindColor(R.color.hf_tuning_menu_border)           int colorMenuBorder;
    @BindColor(R.color.hf_tuning_description_show_less) int colorShowLess;
    @BindColor(R.color.hf_tuning_description_show_more) int colorShowMore;

    public FeedItem feedItem;
    public Section section;

    Paint borderPaint;

    /**
     * Null whenever no description is shown. It is inflated on demand and dropped again by
     * hideDescription.
     */
    private FLTextView descriptionView;

    public HomeFeedTuningMenu(Context context) {
        super(context);
    }

    public HomeFeedTuningMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeFeedTuningMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This has to come first, because the lines below read the header field and the border
        // color that binding fills in.
        ButterKnife.bind(this);

        homeFeedTuningMenuHeader.setHomeFeedTuningTileListener(this);

        borderPaint = new Paint();
        borderPaint.setColor(colorMenuBorder);
        borderPaint.setStyle(Paint.Style.FILL);
        // A stroke width equal to the display density draws a line one density-independent pixel
        // wide; for example, 3 px at density 3.0.
        borderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);

        // The header draws its tile divider with this paint, so the menu and the header share one
        // Paint instance, and a change made here affects both.
        homeFeedTuningMenuHeader.linePaint = borderPaint;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize   = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

        measureChildView(homeFeedTuningMenuHeader, widthMeasureSpec, heightMeasureSpec);
        measureChildView(homeFeedTuningMenuList,   widthMeasureSpec, heightMeasureSpec);

        int widthSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
        // The description gets the full width and whatever height its text needs. The header and
        // the list are measured against the parent's own specs instead.
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measureChildView(descriptionView, widthSpec, heightSpec);

        // The height is the sum of the three children's outer heights, so a shown description
        // pushes the list down.
        int heightSize = getTotalOuterHeight(homeFeedTuningMenuHeader, descriptionView, homeFeedTuningMenuList);
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int maxWidth = right - left - paddingRight;

        int offset = paddingTop;
        // Each returned amount is added to offset, so the children stack from top to bottom in
        // this order.
        offset += layoutVerticalTop(homeFeedTuningMenuHeader, offset, paddingLeft, maxWidth, Gravity.CENTER);
        offset += layoutVerticalTop(descriptionView, offset, paddingLeft, maxWidth, Gravity.CENTER);
        layoutVerticalTop(homeFeedTuningMenuList, offset, paddingLeft, maxWidth, Gravity.CENTER);
    }

    public void setHomeFeedTuningMenuListener(HomeFeedTuningMenuListener listener) {
        homeFeedTuningMenuList.setHomeFeedTuningMenuListener(listener);
    }

    @Override
    public final void onVisibilityChanged(boolean visible) {
        if (visible) {
            hideDescription();
        } else {
            if (descriptionView == null) {
                descriptionView = (FLTextView) View.inflate(getContext(), R.layout.feed_tuning_menu_description, null);
            } else {
                removeView(descriptionView);
            }
            descriptionView.setText(getResources().getString(R.string.tune_more_description_without_topics));
            descriptionView.setBackgroundColor(colorShowMore);
            addView(descriptionView);

            logUsageEvent(UsageEvent$EventAction.show_more);
        }

        // This runs in both branches and passes the same flag through, so each tap sends exactly
        // one request.
        FlapService.getFlapNetwork()
                .positivePreferences("url", feedItem.getSourceURL(), section.tocSection.remoteid,
                        System.currentTimeMillis(), visible)
                .compose(Transformers.forViewClick(this))
                .compose(new AsyncComputation())
                .subscribe(new SimpleSubscriber());
    }

    @Override
    public final void onLoadingChanged(boolean visible) {
        if (visible) {
            hideDescription();
        } else {
            if (descriptionView == null) {
                descriptionView = (FLTextView) View.inflate(getContext(), R.layout.feed_tuning_menu_description, null);
            } else {
                removeView(descriptionView);
            }
            descriptionView.setText(getResources().getString(R.string.tune_less_description_without_topics));
            descriptionView.setBackgroundColor(colorShowLess);
            addView(descriptionView);

            logUsageEvent(UsageEvent$EventAction.show_less);
        }

        FlapService.getFlapNetwork()
                .negativePreferences("url", feedItem.getSourceURL(), section.tocSection.remoteid,
                        System.currentTimeMillis(), visible)
                .compose(Transformers.forViewClick(this))
                .compose(new AsyncComputation())
                .subscribe(new SimpleSubscriber());
    }

    private void logUsageEvent(UsageEvent$EventAction action) {
        UsageEventFactory.createEvent(UsageEvent$EventCategory.item, action, section, feedItem, null).submit();
    }

    private void hideDescription() {
        // Clearing the reference makes the next selection inflate a fresh description view.
        removeView(descriptionView);
        descriptionView = null;
    }
}
