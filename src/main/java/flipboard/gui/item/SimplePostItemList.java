/*
 * Shows a toolbar title above a column of post rows, bottom-aligned, with a separator footer
 * overlaid. The view builds a fixed pool of SimplePostItemView rows once in init, sized from the
 * display height. onMeasure recounts how many rows fit in the real height and rebinds when that
 * count changes. setItems replaces the item list and rebinds. updateItems is the single place that
 * binds data to rows and hides unused rows, so section and fromExtras must be set before it runs.
 */
package flipboard.gui.item;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.ScrollStateListener;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.ViewUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.usage.UsageEventFactory;

import java.util.ArrayList;
import java.util.List;

public class SimplePostItemList extends FrameLayout implements ScrollStateListener {

    /**
     * The row pool, created once in init and never resized; later changes in visibleCount only
     * change how many rows are shown.
     */
    final List<SimplePostItemView> itemViews = new ArrayList<>(5);
    private final List<FeedItem> items = new ArrayList<>(5);
    @Bind(R.id.simple_post_item_toolbar) FLToolbar toolbar;
    @BindDimen(R.dimen.section_simple_post_item_height) int itemHeight;
    @BindDimen(R.dimen.action_bar_height) int toolBarHeight;
    Section section;
    Bundle fromExtras;
    private View footerView;
    private int visibleCount;
    /**
     * Number of rows currently bound and visible, limited by the rows that fit, the item count and
     * the pool size.
     */
    int shownCount;
    private FeedItem sourceItem;

    public SimplePostItemList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SimplePostItemList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private SimplePostItemList(Context context) {
        super(context);
        init(context);
    }

    public static SimplePostItemList create(Context context, CharSequence title, List<FeedItem> items, Section section, FeedItem sourceItem, Bundle fromRelated) {
        SimplePostItemList postItemList = new SimplePostItemList(context);
        // Section and extras are set before setItems because updateItems binds each row with them;
        // sourceItem is read only by onStateChanged, so setting it last is enough.
        postItemList.section = section;
        postItemList.fromExtras = fromRelated;
        postItemList.setTitle(title);
        postItemList.setItems(items);
        postItemList.sourceItem = sourceItem;
        return postItemList;
    }

    private void init(Context context) {
        LinearLayout contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.simple_post_item_toolbar, contentContainer);
        addView(contentContainer);
        ButterKnife.bind(this);

        // The pool size is estimated from the display: for example (1920 - 60 - 160) / 340 = 5
        // rows.
        visibleCount = (ViewUtil.getDisplayHeight() - ViewUtil.getStatusBarHeight(context) - toolBarHeight) / itemHeight;
        for (int i = 0; i < visibleCount; i++) {
            SimplePostItemView item = new SimplePostItemView(context);

            // Make the first view just big enough to take up the remaining space to bottom align the views.
            if (i == 0) {
                // Height 0 with weight 1 lets the first row absorb all leftover height, pushing
                // the other rows to the bottom.
                item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            } else {
                item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight, 0));
            }
            contentContainer.addView(item);
            itemViews.add(item);
        }

        // The footer is added to the frame after the content container, so it draws above it.
        footerView = new SeparatorView(this, context);
        addView(footerView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A zero height, as in an unspecified measure pass, keeps the previous count. Otherwise
        // the count is recalculated from the real height, e.g. (1500 - 160) / 340 = 3, and rows
        // are rebound only when the count changes.
        if (height > 0) {
            int prevCount = visibleCount;
            visibleCount = (height - toolBarHeight) / itemHeight;
            if (visibleCount != prevCount) {
                updateItems();
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setTitle(CharSequence title) {
        toolbar.setTitle(title);
    }

    public void setItems(List<FeedItem> items) {
        FlipboardManager.checkUiThread("SimplePostItemList:setItems");
        this.items.clear();
        // The incoming elements are copied into this view's own list, so later changes to the
        // caller's list do not reach the rows until setItems is called again.
        this.items.addAll(items);
        updateItems();
    }

    private void updateItems() {
        this.shownCount = Math.min(Math.min(visibleCount, items.size()), itemViews.size());
        int count = itemViews.size();
        for (int i = 0; i < count; i++) {
            SimplePostItemView item = itemViews.get(i);
            if (i < shownCount) {
                FeedItem feedItem = items.get(i);
                // Image mode 1 is used only for the first row, and only when its item has an
                // image; every other row uses mode 0.
                item.setImageMode(i == 0 && feedItem.hasImage() ? 1 : 0);
                item.bindSection(section, feedItem);
                item.setFrom(fromExtras);
                item.setVisibility(VISIBLE);
            } else {
                // Rows beyond shownCount are set to GONE rather than removed, so they can be
                // rebound when more rows fit.
                item.setVisibility(GONE);
            }
        }
    }

    @Override
    public final void onStateChanged(boolean visible, int size) {
        // A usage display event is submitted only when the state reports visible with size 0,
        // tagged with the section and the source item passed to create.
        if (visible && size == 0) {
            // partner end card is showing
            UsageEventFactory.create(UsageEvent$EventCategory.general, UsageEvent$EventAction.display, section, sourceItem, null)
                .set(UsageEvent$CommonEventData.type, "partner_end_card")
                .submit();
        }
    }
}
