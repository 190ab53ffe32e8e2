/*
 * Hosts a ViewPager whose page size comes from fractions of the view's height, with an optional
 * indicator strip above it. initView reads up to four styled attributes and builds the pager and
 * the indicator. setViewAdapter must be called before setItems, which copies the items into the
 * inner adapter and reports page 0 as selected. Page events from the pager update the indicator
 * and the optional listener, and scroll-state events switch touch off on the hosting activity
 * while the state is 0. A page transformer shifts pages using the measured page width.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import flipboard.activities.FlipboardActivity;
import flipboard.app.AppStyleable;
import flipboard.toolbox.StringUtil;
import flipboard.toolbox.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A carousel/pager with support for variable page sizes, similar to {@link android.support.v4.view.ViewPager}.
 */
public class CarouselView extends FLViewGroup implements ViewPager.OnPageChangeListener, ScrollStateListener {
    private SyncedViewPager viewPager;
    private PagerIndicatorStrip indicator;

    /**
     * Both are clamped to 0–1. heightFraction scales the height left after the indicator, and
     * widthFraction scales the resulting page height, not the view width.
     */
    private float widthFraction;
    private float heightFraction;

    private FlipboardActivity flipboardActivity;

    private final CarouselAdapter adapterState = new CarouselAdapter();
    /**
     * Starts at Integer.MIN_VALUE, so the first onStateChanged call can never count as leaving
     * state 0.
     */
    private int scrollState = Integer.MIN_VALUE;
    private IndexedItemListener pageSelectedListener;

    /**
     * Page size in pixels from the last onMeasure. Before the first measure both are zero, and new
     * pages then fall back to MATCH_PARENT.
     */
    int pageWidth, pageHeight;

    public CarouselView(Context context) {
        super(context);
        initView(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public CarouselView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(final Context context, AttributeSet attrs) {
        // The context must be a FlipboardActivity or this cast throws; onStateChanged later writes
        // that activity's touch fields.
        flipboardActivity = (FlipboardActivity) context;

        float widthFraction = 1.0f;
        float heightFraction = 1.0f;
        int pageMargin = ViewUtil.dpToPixels(0.0f, context);
        boolean showIndicator = false;
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, AppStyleable.CarouselView);
            // Styled attributes 0 to 3 are read as width fraction, height fraction, page margin
            // and indicator flag, each keeping its default when absent.
            widthFraction = StringUtil.clamp(ta.getFloat(0, 1), 0, 1);
            heightFraction = StringUtil.clamp(ta.getFloat(1, 1), 0, 1);
            pageMargin = ta.getDimensionPixelSize(2, pageMargin);
            showIndicator = ta.getBoolean(3, false);
            ta.recycle();
        }
        this.widthFraction = widthFraction;
        this.heightFraction = heightFraction;

        setPadding(0, 0, 0, 0);

        viewPager = new SyncedViewPager(context);
        viewPager.setPageMargin(pageMargin);
        viewPager.setOverScrollMode(OVER_SCROLL_NEVER);
        viewPager.setOnPageChangeListener(this);
        addView(viewPager);

        if (showIndicator) {
            indicator = new PagerIndicatorStrip(context);
            indicator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(indicator);
        }

        // as simple as setting a page transformer
        viewPager.setPageTransformer(true, new CarouselPageTransformer());
    }

    public final void syncWithPager(SyncedViewPager otherPager) {
        // Sync is switched on for this pager and off for the other, so of the two linked pagers
        // only this one has it enabled.
        viewPager.setViewPager(otherPager);
        viewPager.setSyncEnabled(true);
        otherPager.setSyncEnabled(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int availableHeight = height;
        if (indicator != null) {
            measureChildWithMargins(indicator, widthMeasureSpec, 0, heightMeasureSpec, 0);
            // The indicator height is taken off twice: once for the strip above the pager and once
            // for an equal gap below it, matching the centring in onLayout.
            availableHeight -= indicator.getMeasuredHeight() * 2;
        }

        pageHeight = (int) (availableHeight * heightFraction);
        // Example: height 1000, indicator 40, height fraction 0.8, width fraction 0.5. Available
        // height is 920, pageHeight is 736 and pageWidth is 368. The pager itself is still
        // measured at the full width and height exactly.
        pageWidth = (int) (pageHeight * widthFraction);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        viewPager.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // indicator at the top, pager centered in the remaining space
        int indicatorHeight = layoutVerticalTop(indicator, 0, 0, right - left, 17);
        // Example: view height 1000, indicator 40 and pager measured at 1000 give (1000 − 80 −
        // 1000) / 2 + 40 = 0, so the pager starts at the top.
        int paddingTop = (bottom - top - indicatorHeight * 2 - viewPager.getMeasuredHeight()) / 2 + indicatorHeight;
        layoutVerticalTop(viewPager, paddingTop, 0, right - left, 17);
    }

    public void setViewAdapter(ItemViewAdapter adapter) {
        adapterState.pageFactory = adapter;
        viewPager.setAdapter(adapterState);
        // Keeps two pages alive on each side of the current one.
        viewPager.setOffscreenPageLimit(2);
    }

    public void setItems(List items) {
        adapterState.setItems(items);
        if (indicator != null) {
            indicator.setIndicatorCount(adapterState.getCount());
            indicator.setSelectedIndex(0);
        }
        // Reports page 0 to the listener directly; onPageSelected calls the listener only when
        // there is at least one item.
        onPageSelected(0);
    }

    public void setOnPageSelectedListener(IndexedItemListener pageSelectedListener) {
        this.pageSelectedListener = pageSelectedListener;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (indicator != null) {
            // Adding 0.5 before truncating rounds the fractional position, so the indicator
            // switches once a swipe passes halfway. For example, position 2 with offset 0.6
            // selects 3.
            indicator.setSelectedIndex((int) (position + positionOffset + 0.5f));
        }
    }

    @Override
    public final void onPageSelected(int position) {
        if (pageSelectedListener != null && adapterState.getCount() > 0) {
            int index = position;
            Object item = adapterState.getItem(index);
            pageSelectedListener.onItemChanged(index, item);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onStateChanged(boolean settling, int newState) {
        // state 0 disables touch on the activity; leaving it restores the saved value
        if (newState == 0) {
            // Only the first entry into state 0 saves the activity's touch flag, so a repeated 0
            // state cannot overwrite it with the already-false value.
            if (!flipboardActivity.touchStateStored) {
                flipboardActivity.savedTouchEnabled = flipboardActivity.touchEnabled;
                flipboardActivity.touchStateStored = true;
            }
            flipboardActivity.touchEnabled = false;
        } else if (scrollState == 0) {
            if (flipboardActivity.touchStateStored) {
                flipboardActivity.touchEnabled = flipboardActivity.savedTouchEnabled;
                flipboardActivity.touchStateStored = false;
            }
        }
        scrollState = newState;
    }

    /**
     * Pages are keyed by view id: instantiateItem returns the new view's id, and isViewFromObject
     * matches a view to any Integer key equal to its id, so page views with equal ids match the
     * same key.
     */
    private class CarouselAdapter extends PagerAdapter {
        public ItemViewAdapter pageFactory;
        private final List items = new ArrayList<Object>();
        /**
         * Views created for each item, keyed by the item itself, so equal items share one list.
         * destroyItem removes a whole list at once.
         */
        private final Map<Object, List<View>> activeViews = new HashMap<Object, List<View>>();

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return obj instanceof Integer && ((Integer) obj) == view.getId();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object obj = getItem(position);

            List<View> activeSet = activeViews.get(obj);
            if (activeSet == null) {
                activeSet = new ArrayList<View>();
                activeViews.put(obj, activeSet);
            }
            // Nothing is recycled: the factory always receives null as the view to reuse.
            View view = pageFactory.getView(obj, position, null, container);
            activeSet.add(view);

            container.addView(view, new FrameLayout.LayoutParams(pageWidth == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : pageWidth,
                    pageHeight == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : pageHeight, Gravity.CENTER));
            return view.getId();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            // The views for this item are removed from the container, then only this item's
            // entry is dropped from the map.
            for (View view : activeViews.get(getItem(position))) {
                container.removeView(view);
            }
            activeViews.remove(getItem(position));
        }

        public void setItems(final List items) {
            if (pageFactory == null) {
                throw new IllegalStateException("ViewAdapter not found! Must call setViewAdapter() first.");
            }
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        public Object getItem(int position) {
            // The position is wrapped by the item count, and an empty list yields null.
            return getCount() > 0 ? items.get(position % items.size()) : null;
        }

        @Override
        public int getCount() {
            return items.size();
        }

    }

    private class CarouselPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            if (Math.abs(position) <= 1.0f) {
                // Only pages within one position of the centre are moved, by position × pageWidth.
                // For example, position −0.5 with pageWidth 368 shifts the page 184 pixels left.
                view.setTranslationX(position * pageWidth / 1.0f);
            }
        }
    }
}
