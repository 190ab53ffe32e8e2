/*
 * Header with a title above two side-by-side toggle tiles: show more on the left, show less on the
 * right, and a line drawn between them. At most one tile is selected at a time. Tapping an
 * unselected tile selects it and greys the other; tapping the selected one returns both to their
 * neutral look. Each tap is reported to the ToggleListener. linePaint must be set by the owner
 * before the first draw.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.app.R;

public class HomeFeedTuningMenuHeader extends FLViewGroup {

    public HomeFeedTuningMenuHeader(Context context) {
        super(context);
    }

    public HomeFeedTuningMenuHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeFeedTuningMenuHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    @Bind(R.id.tuning_menu_title)
    FLTextView titleView;

    @Bind(R.id.tuning_show_less_tile)
    View showLessTile;

        @Bind(R.id.tuning_thumb_down)
        ImageView thumbDownIcon;

        @Bind(R.id.tuning_less_text)
        FLTextView lessTextView;

    @Bind(R.id.tuning_show_more_tile)
    View showMoreTile;

        @Bind(R.id.tuning_thumb_up)
        ImageView thumbUpIcon;

        @Bind(R.id.tuning_more_text)
        FLTextView moreTextView;

    @Bind(R.id.show_more_tile_content_container)
    View showMoreTileContentContainer;

    @Bind(R.id.show_less_tile_content_container)
    View showLessContentContainer;

    /**
     * colorBlack marks the selected tile and the text of neutral tiles. colorTileNotSelected marks
     * the other tile after a choice, and colorThumbTint tints the icons of neutral tiles.
     */
    @BindColor(R.color.true_black)            int colorBlack;
    @BindColor(R.color.hf_tuning_thumb_tint)  int colorThumbTint;
    @BindColor(R.color.hf_tuning_unselected_tile)   int colorUnselectedTile;
    @BindColor(R.color.hf_tuning_thumb_not_selected)  int colorTileNotSelected;

    /**
     * May stay null; both click handlers check for that before calling it.
     */
    private ToggleListener tileListener;

    public void setHomeFeedTuningTileListener(ToggleListener listener) {
        tileListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Each tile gets exactly half the width. With an odd width such as 1081 px, each tile is
        // 540 px and one pixel is left over.
        int tileWidthSize = widthSize / 2;
        int widthSpec = MeasureSpec.makeMeasureSpec(tileWidthSize, MeasureSpec.EXACTLY);
        measureChildView(showMoreTile, widthSpec, heightMeasureSpec);
        measureChildView(showLessTile, widthSpec, heightMeasureSpec);

        // give both tiles the height of the taller one
        int showLessHeight = getOuterHeight(showLessTile);
        int showMoreHeight = getOuterHeight(showMoreTile);
        // A second pass runs only when the heights differ. For example, if show less is 120 px and
        // show more is 150 px, both are remeasured at exactly 150 px.
        if (showLessHeight != showMoreHeight) {
            int maxHeight = Math.max(showLessHeight, showMoreHeight);
            int heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
            measureChildView(showLessTile, widthSpec, heightSpec);
            measureChildView(showMoreTile, widthSpec, heightSpec);
        }

        measureChildView(titleView, widthMeasureSpec, heightMeasureSpec);

        // Only one tile enters the sum because both sit on the same row and, after the pass above,
        // share a height.
        int heightSize = getTotalOuterHeight(showLessTile, titleView);
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int maxWidth = right - left - paddingRight;

        int offset = paddingTop;
        offset += layoutVerticalTop(titleView, offset, paddingLeft, maxWidth, Gravity.CENTER);
        // Both tiles start at the same offset below the title, and gravity pushes one to the left
        // edge and one to the right.
        layoutVerticalTop(showMoreTile, offset, paddingLeft, maxWidth, Gravity.LEFT);
        layoutVerticalTop(showLessTile, offset, paddingLeft, maxWidth, Gravity.RIGHT);
    }

    public Paint linePaint;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // vertical divider between the two tiles
        int x = (getRight() - getLeft()) / 2;
        // The container's top is relative to its tile, so adding the tile's top converts it into
        // this view's coordinates. The line spans the taller of the two containers.
        int yTop = showLessTile.getTop() + showLessContentContainer.getTop();
        int height = Math.max(showLessContentContainer.getMeasuredHeight(), showMoreTileContentContainer.getMeasuredHeight());
        int yBottom = yTop + height;
        canvas.drawLine(x, yTop, x, yBottom, linePaint);
    }

    @OnClick(R.id.tuning_show_more_tile)
    public void onMoreSelected() {
        // The current selection decides the action, and this same flag is what the listener
        // receives, so true means the show-more choice is being cleared.
        boolean deselectingMore = showMoreTile.isSelected();
        if (deselectingMore) {
            resetTiles();
        } else {
            setTileSelected(true, thumbUpIcon, moreTextView, showMoreTile);
            setTileSelected(false, thumbDownIcon, lessTextView, showLessTile);
        }

        if (tileListener != null) {
            tileListener.onVisibilityChanged(deselectingMore);
        }
    }

    @OnClick(R.id.tuning_show_less_tile)
    public void onLessSelected() {
        // The same toggle for the show-less tile, reported through onLoadingChanged instead.
        boolean deselectingLess = showLessTile.isSelected();
        if (deselectingLess) {
            resetTiles();
        } else {
            setTileSelected(true, thumbDownIcon, lessTextView, showLessTile);
            setTileSelected(false, thumbUpIcon, moreTextView, showMoreTile);
        }

        if (tileListener != null) {
            tileListener.onLoadingChanged(deselectingLess);
        }
    }

    private void setTileSelected(boolean selected, ImageView iconView, TextView textView, View container) {
        // The view's selected flag is the only record of which tile is chosen; onMoreSelected and
        // onLessSelected read it back.
        container.setSelected(selected);
        if (selected) {
            iconView.setColorFilter(colorBlack);
            textView.setTextColor(colorBlack);
        } else {
            iconView.setColorFilter(colorTileNotSelected);
            textView.setTextColor(colorTileNotSelected);
        }
    }

    private void resetTiles() {
        resetTile(showLessTile, thumbDownIcon, lessTextView);
        resetTile(showMoreTile, thumbUpIcon, moreTextView);
    }

    private void resetTile(View view, ImageView iconView, TextView textView) {
        view.setSelected(false);
        iconView.setColorFilter(colorThumbTint);
        textView.setTextColor(colorBlack);
    }
}
