/*
 * Action list under the tuning header: a mute-source row above a report row, with a thin divider
 * between them. Tapping a row passes the public feedItem and section to SocialHelper's
 * mute-options or flag-inappropriate call, along with a click callback that tells the
 * HomeFeedTuningMenuListener the menu was dismissed. Rows do nothing when the view's context is
 * not a FlipboardActivity.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.SocialHelper;

public class HomeFeedTuningMenuList extends FLViewGroup {

    public HomeFeedTuningMenuList(Context context) {
        super(context);
    }

    public HomeFeedTuningMenuList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeFeedTuningMenuList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FeedItem feedItem;
    public Section section;

    /**
     * The horizontal gap kept at each end of the divider, read in pixels from a dimension
     * resource.
     */
    private int dividerInset;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        dividerPaint = new Paint();
        // The same border color and one-density-pixel width as the menu's border paint.
        dividerPaint.setColor(getResources().getColor(R.color.hf_tuning_menu_border));
        dividerPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setStrokeWidth(getResources().getDisplayMetrics().density);

        dividerInset = getResources().getDimensionPixelSize(R.dimen.item_space_more);
    }

    @Bind(R.id.tuning_mute_row)
    View muteRow;

    @Bind(R.id.tuning_mute_source)
    public FLTextView muteSourceTextView;

    @Bind(R.id.tuning_report_row)
    View reportRow;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int widthSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
        // The rows take the full width and as much height as their content asks for, and the
        // list's height is the sum of the two.
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measureChildView(muteRow, widthSpec, heightSpec);
        measureChildView(reportRow, widthSpec, heightSpec);

        int totalHeight = getTotalOuterHeight(muteRow, reportRow);
        setMeasuredDimension(widthSize, totalHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int maxWidth = right - left - paddingRight;

        int offset = paddingTop;
        offset += layoutVerticalTop(muteRow, offset, paddingLeft, maxWidth, Gravity.CENTER);
        // The report row starts where the mute row ends, so its top edge is the seam between the
        // rows.
        layoutVerticalTop(reportRow, offset, paddingLeft, maxWidth, Gravity.CENTER);
    }

    Paint dividerPaint;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        int xMax = getRight() - getLeft();
        // Drawn after the children, so the line sits above them along reportRow's top edge. For
        // example, with a width of 1000 px and an inset of 24 px, the line runs from x 24 to x
        // 976.
        canvas.drawLine(dividerInset, reportRow.getTop(), xMax - dividerInset, reportRow.getTop(), dividerPaint);
    }

    @OnClick(R.id.tuning_mute_row)
    public void onMuteSource() {
        // SocialHelper takes a FlipboardActivity here, so in any other context the tap is ignored.
        if (getContext() instanceof FlipboardActivity) {
            SocialHelper.showMuteOptions((FlipboardActivity)getContext(), section, feedItem, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // listener is read when the callback fires, not when the row is tapped, so the
                    // most recently set listener is notified; it may be null.
                    if (listener != null) {
                        listener.onMenuDismissed();
                    }
                }
            });
        }
    }

    @OnClick(R.id.tuning_report_row)
    public void onReport() {
        if (getContext() instanceof FlipboardActivity) {
            SocialHelper.showFlagInappropriateDialog((FlipboardActivity)getContext(), section, feedItem, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null) {
                        listener.onMenuDismissed();
                    }
                }
            });
        }
    }

    HomeFeedTuningMenuListener listener;

    /**
     * Reached through HomeFeedTuningMenu.setHomeFeedTuningMenuListener, which forwards the
     * listener here.
     */
    public void setHomeFeedTuningMenuListener(HomeFeedTuningMenuListener listener) {
        this.listener = listener;
    }
}
