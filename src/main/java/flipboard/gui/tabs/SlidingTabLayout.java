/*
 * Draws a row of equal-width tabs for a ViewPager inside a horizontal scroll view and keeps the
 * row in step with the pager. setViewPager has to be called first. It fills the inner strip with
 * one tab per adapter page and registers a page-change listener. That listener writes
 * selectedPosition and selectionOffset, which onDraw reads to slide the indicator line between
 * tabs. onPageSelected calls updateTabs to dim the unselected tabs, refresh the badge counts and
 * scroll the chosen tab toward the middle.
 */
package flipboard.gui.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: one tab per page of a TabPagerAdapter, sharing the width, with a line
 * under the selected tab that follows the pager's scrolling. Style 0 shows each page's icon (with
 * its unread count as a badge) where the adapter gives one, style 1 the page titles.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    public static final int STYLE_ICONS = 0;
    public static final int STYLE_TITLES = 1;

    /**
     * Single horizontal row with one child per page; a child's index equals its page position,
     * which updateTabs and onDraw both rely on.
     */
    private final LinearLayout strip;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    /**
     * Used until colors are set; an empty array makes onDraw skip the line.
     */
    private int[] indicatorColors = {0xff333333};
    private ViewPager pager;
    private TabPagerAdapter adapter;
    /**
     * Page the indicator starts from; written by the pager listener and read by onDraw and
     * updateTabs.
     */
    private int selectedPosition;
    /**
     * Fraction from 0 to 1 of the way from selectedPosition toward the next page, as reported by
     * onPageScrolled.
     */
    private float selectionOffset;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the viewport width, so the weighted tabs share the visible width
        // when they fit in it.
        setFillViewport(true);
        // HorizontalScrollView skips onDraw by default, and the indicator is painted there.
        setWillNotDraw(false);
        indicatorHeight = dp(3);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Colors of the selected-tab line, taken in turn by tab position; a transparent color hides it.
     */
    public void setSelectedIndicatorColors(int... colors) {
        // Calling with no arguments stores an empty array, which hides the line.
        indicatorColors = colors;
        invalidate();
    }

    /**
     * Builds the tabs of the adapter's pages and follows the pager from now on.
     */
    public void setViewPager(int style, ViewPager pager, TabPagerAdapter adapter) {
        this.pager = pager;
        this.adapter = adapter;
        strip.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // An icon tab is used only for style 0 with a positive icon id, so the default of -1,
            // or 0, falls back to a title tab.
            View tab = style == STYLE_ICONS && adapter.getPageIcon(i) > 0 ? createIconTab(adapter.getPageIcon(i)) : createTitleTab(adapter.getPageTitle(i));
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlidingTabLayout.this.pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the strip.
            strip.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The position is the left one of the two pages on screen, so offset 0.5 at
                // position 2 means halfway from tab 2 to tab 3; only a redraw is needed.
                selectedPosition = position;
                selectionOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                selectedPosition = position;
                selectionOffset = 0;
                updateTabs();
            }
        });
        // Matches the pager's current page before any scroll event arrives.
        selectedPosition = pager.getCurrentItem();
        updateTabs();
    }

    private View createTitleTab(CharSequence title) {
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        text.setSingleLine();
        text.setAllCaps(true);
        text.setTypeface(Typeface.DEFAULT_BOLD);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        text.setTextColor(Color.BLACK);
        text.setPadding(dp(12), dp(14), dp(12), dp(14));
        text.setText(title);
        return text;
    }

    /**
     * Child 0 is the icon and child 1 the badge; updateTabs reads the badge by that index.
     */
    private View createIconTab(int icon) {
        FrameLayout tab = new FrameLayout(getContext());
        tab.setPadding(0, dp(10), 0, dp(10));
        ImageView image = new ImageView(getContext());
        image.setImageResource(icon);
        tab.addView(image, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView badge = new TextView(getContext());
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(8));
        background.setColor(0xffe12828);
        badge.setBackgroundDrawable(background);
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badge.setGravity(Gravity.CENTER);
        badge.setMinWidth(dp(16));
        badge.setPadding(dp(4), 0, dp(4), 0);
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, dp(16), Gravity.CENTER);
        // The badge is centred, then pushed right by the left margin and up by the bottom margin,
        // so it sits at the icon's upper right.
        badgeParams.leftMargin = dp(20);
        badgeParams.bottomMargin = dp(14);
        tab.addView(badge, badgeParams);
        return tab;
    }

    /**
     * Marks the selected tab, refreshes the unread badges and scrolls the selected tab into view.
     */
    private void updateTabs() {
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tab = strip.getChildAt(i);
            tab.setSelected(i == selectedPosition);
            // Unselected tabs are shown at half opacity.
            tab.setAlpha(i == selectedPosition ? 1f : 0.5f);
            // Only icon tabs are FrameLayouts; title tabs are TextViews and have no badge.
            if (tab instanceof FrameLayout) {
                TextView badge = (TextView) ((FrameLayout) tab).getChildAt(1);
                int count = adapter.getUnreadCount(i);
                // A count of 7 shows "7" and 150 shows "99+"; a count of 0 or below hides the
                // badge.
                badge.setText(count > 99 ? "99+" : String.valueOf(count));
                badge.setVisibility(count > 0 ? VISIBLE : GONE);
            }
        }
        View selected = strip.getChildAt(selectedPosition);
        if (selected != null) {
            // Puts the tab's centre at the view's centre. A tab at left 600 and width 200 in a
            // 400-wide view gives 600 - 100 = 500, and the scroll view clamps targets out of
            // range.
            smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View selected = strip.getChildAt(selectedPosition);
        if (selected == null || indicatorColors.length == 0) {
            return;
        }
        float left = selected.getLeft();
        float right = selected.getRight();
        // This is null past the last tab, so the line stays put there.
        View next = strip.getChildAt(selectedPosition + 1);
        if (selectionOffset > 0 && next != null) {
            // While the pager scrolls, the line slides toward the next tab by the scrolled share.
            left += (next.getLeft() - left) * selectionOffset;
            right += (next.getRight() - right) * selectionOffset;
        }
        // Colors repeat by position: with two colors, tab 3 uses the second.
        indicatorPaint.setColor(indicatorColors[selectedPosition % indicatorColors.length]);
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }

    private int dp(int dp) {
        // Rounds to the nearest pixel: 3 dp at density 2.625 gives 7.875 + 0.5 = 8.375, so 8.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
