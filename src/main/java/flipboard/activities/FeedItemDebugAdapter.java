/*
 * Shows feed items in the JSON explorer's debug screen, one debug_item_row per item with its
 * image, title and creation time. Rows are recycled through an ItemRowHolder stored as the view
 * tag, and each bind reads the FeedItem at that position from the base class's list.
 */
package flipboard.activities;

import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.TextDisplay;
import flipboard.model.FeedItem;

import java.util.List;

final class FeedItemDebugAdapter extends ObjectListAdapter<FeedItem> {
    public FeedItemDebugAdapter(JsonExplorerActivity activity, List<FeedItem> feedItems) {
        super(activity, feedItems);
        this.explorerActivity = activity;
    }

    final JsonExplorerActivity explorerActivity;

    @Override
    public final View getView(int i, View convertView, ViewGroup parent) {
        ItemRowHolder itemRowHolder;
        if (convertView == null) {
            convertView = explorerActivity.getLayoutInflater().inflate(R.layout.debug_item_row, null);
            itemRowHolder = new ItemRowHolder((byte) 0);
            itemRowHolder.image = (FLImageView)convertView.findViewById(R.id.debug_item_row_image);
            itemRowHolder.title = (TextDisplay)convertView.findViewById(R.id.debug_item_row_title);
            itemRowHolder.subtext = (TextDisplay)convertView.findViewById(R.id.debug_item_row_subtext);
            convertView.setTag(itemRowHolder);
        } else {
            itemRowHolder = (ItemRowHolder)convertView.getTag();
        }
        // items is the base class's list and is never null, because the constructor swaps null for
        // an empty list; i stays within getCount.
        final FeedItem item = items.get(i);
        itemRowHolder.image.setImage(item.getImage());
        itemRowHolder.title.setText(item.getTitle());
        // Seconds become milliseconds for DateUtils, so dateCreated 60 becomes 60,000; flags 0
        // yield the date and FORMAT_SHOW_TIME the time of day.
        long time = item.dateCreated * 1000L;
        final String formatDateTime = DateUtils.formatDateTime(explorerActivity, time, 0);
        final String formatDateTime2 = DateUtils.formatDateTime(explorerActivity, time, DateUtils.FORMAT_SHOW_TIME);
        itemRowHolder.subtext.setText("created " + formatDateTime + " at " + formatDateTime2);

        return convertView;
    }
}
