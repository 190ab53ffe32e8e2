/*
 * Base list adapter over a list tied to a JsonExplorerActivity, giving count, item lookup and
 * position-as-id; subclasses supply getView.
 */
package flipboard.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

class ObjectListAdapter<E> extends BaseAdapter {
    List<E> items;
    final JsonExplorerActivity activity;

    public ObjectListAdapter(JsonExplorerActivity activity, List<E> sufficientlyHydratedItems) {
        super();
        this.activity = activity;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing; a non-null
        // list is kept by reference, so the caller's later edits show through.
        List arrayList = sufficientlyHydratedItems;
        if (sufficientlyHydratedItems == null) {
            arrayList = new ArrayList();
        }

        this.items = arrayList;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public E getItem(final int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(final int i) {
        return i;
    }

    @Override
    public View getView(final int n, final View view, final ViewGroup viewGroup) {
        // Subclasses must override this; the base returns no row view.
        return null;
    }
}
