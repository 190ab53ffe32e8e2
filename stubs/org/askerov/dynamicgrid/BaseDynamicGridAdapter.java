// Stand-in for askerov DynamicGrid's BaseDynamicGridAdapter: an adapter over a
// list of items that DynamicGridView can reorder. Items keep their ids while they move, so the grid
// can follow the dragged one. Subclasses make the views (getView).
package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseDynamicGridAdapter extends BaseAdapter {
    protected final Context context;
    private final List<Object> items = new ArrayList<>();
    private final Map<Object, Long> ids = new IdentityHashMap<>();
    private long nextId;

    /**
     * The column count is ignored in this stub, unlike the library's adapter, which keeps it and
     * returns it from getColumnCount.
     */
    public BaseDynamicGridAdapter(Context context, int columnCount) {
        this.context = context;
    }

    /** Replaces the items. */
    public void set(List<?> newItems) {
        items.clear();
        ids.clear();
        for (Object item : newItems) {
            items.add(item);
            ids.put(item, nextId++);
        }
        notifyDataSetChanged();
    }

    /** Adds an item before the others (a grid fills its first row with these, ahead of the items). */
    public void addFirst(Object item) {
        items.add(0, item);
        ids.put(item, nextId++);
        notifyDataSetChanged();
    }

    /** Moves the item at one position to another; the items between shift by one. */
    public void reorderItems(int from, int to) {
        if (from == to) {
            return;
        }
        items.add(to, items.remove(from));
        notifyDataSetChanged();
    }

    /** Whether the item at the position may be dragged or dropped on. */
    public boolean canReorder(int position) {
        return true;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        Long id = ids.get(items.get(position));
        return id != null ? id : position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
