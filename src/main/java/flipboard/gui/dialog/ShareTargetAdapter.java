/*
 * Backs the share list with the sorted ResolveInfo targets, drawing each row's icon and label from
 * the package manager and reusing row views through a ShareRowHolder stored in the view tag.
 */
package flipboard.gui.dialog;

import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import flipboard.app.R;
import flipboard.gui.FLLabelTextView;

import java.util.List;

final class ShareTargetAdapter extends BaseAdapter {
    final List items;
    final ShareDialog owner;

    ShareTargetAdapter(ShareDialog shareDialog, List list) {
        owner = shareDialog;
        items = list;
    }

    @Override
    public final Object getItem(int i) {
        return resolveInfoAt(i);
    }

    private ResolveInfo resolveInfoAt(int i) {
        return (ResolveInfo) items.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // The id is the position itself, matching the index the click listener uses into the same
        // list.
        return (long) i;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        ShareRowHolder holder;
        // A null view means no recycled row, so the layout is inflated and its child views are
        // looked up once; recycled rows reuse the holder from their tag.
        if (view == null) {
            view = View.inflate(owner.activity, R.layout.share_other_row, null);
            holder = new ShareRowHolder();
            holder.icon = (ImageView) view.findViewById(R.id.share_other_row_image);
            holder.label = (FLLabelTextView) view.findViewById(R.id.share_other_row_text);
            view.setTag(holder);
        } else {
            holder = (ShareRowHolder) view.getTag();
        }
        holder.icon.setImageDrawable(resolveInfoAt(i).loadIcon(owner.activity.getPackageManager()));
        holder.label.setText(resolveInfoAt(i).loadLabel(owner.activity.getPackageManager()));
        return view;
    }
}
