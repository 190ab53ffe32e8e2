/*
 * bindSection fills the title and rebuilds the rows from the item's referredByItems, tagging the
 * view with the item and each row with its own item. setOnClickListener stores the listener and
 * applies it to the rows that already exist, and rows built later pick it up from
 * rowClickListener. Either call order therefore leaves every row with the current listener.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.model.FeedItem;
import flipboard.service.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * A list item (inflated from item_list_tablet): its title above one row per item that refers to
 * it. Each row carries its own item as tag, so the page's click listener opens that item.
 */
public class ListItemView extends LinearLayout implements DetailItem {
    FLTextView titleView;
    LinearLayout rowContainer;
    /**
     * Mirrors the rows currently in rowContainer so setOnClickListener can reach them; it is
     * cleared together with the container on each bind.
     */
    private final List<FLTextView> rows = new ArrayList<>();
    /**
     * Kept so that rows created by a later bindSection get the same listener; null until
     * setOnClickListener is called.
     */
    private OnClickListener rowClickListener;
    private FeedItem item;

    public ListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (FLTextView) findViewById(R.id.title);
        rowContainer = (LinearLayout) findViewById(R.id.list_item_rows);
    }

    @Override
    public void bindSection(Section section, FeedItem item) {
        this.item = item;
        setTag(item);
        String title = item.getStrippedTitle();
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        // Old rows are removed first, so rebinding a reused view never stacks rows from the
        // previous item.
        rowContainer.removeAllViews();
        rows.clear();
        // An item that no other item refers to shows the title with no rows.
        if (item.referredByItems != null) {
            int itemSpace = getResources().getDimensionPixelSize(R.dimen.item_space);
            for (FeedItem rowItem : item.referredByItems) {
                FLTextView row = new FLTextView(getContext());
                row.setText(rowItem.getStrippedTitle());
                // Each row gets item_space above and below its text and no horizontal padding.
                row.setPadding(0, itemSpace, 0, itemSpace);
                row.setTag(rowItem);
                row.setOnClickListener(rowClickListener);
                rowContainer.addView(row);
                rows.add(row);
            }
        }
    }

    /**
     * The listener goes to the rows as well, so a tap on a row opens the row's item.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        rowClickListener = l;
        for (FLTextView row : rows) {
            row.setOnClickListener(l);
        }
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    @Override
    public void setBlend(boolean blend) {
    }
}
