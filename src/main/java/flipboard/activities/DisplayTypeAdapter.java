/*
 * Fills the JSON explorer's debug list with rows for DisplayType entries, each built from the
 * shared debug_item_row layout through an ItemRowHolder. getView chooses the row content by the
 * entry's type: the explorer's feed item, its section, or a summary of the current user's
 * sections. All data is read live from the JsonExplorerActivity given to the constructor, so each
 * row shows that activity's feedItem and section fields as they are when the list draws it.
 */
package flipboard.activities;

import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.JsonExplorerActivity.DisplayType;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.TextDisplay;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;

import java.util.List;

final class DisplayTypeAdapter extends ObjectListAdapter<DisplayType> {
    public DisplayTypeAdapter(JsonExplorerActivity activity, List<DisplayType> displayTypes) {
        super(activity, displayTypes);
        this.explorerActivity = activity;
    }

    /**
     * Holds the same activity the base class stores; getView reads feedItem, section and the
     * layout inflater from it.
     */
    final JsonExplorerActivity explorerActivity;

    @Override
    public final View getView(int i, View convertView, ViewGroup parent) {
        ItemRowHolder itemRowHolder;

        // A new row is inflated and its three child views are looked up once, then cached as the
        // view tag; recycled rows skip the lookups by reading the tag back, so convertView must
        // come from this same layout.
        if (convertView == null) {
            convertView = explorerActivity.getLayoutInflater().inflate(R.layout.debug_item_row, null);
            itemRowHolder = new ItemRowHolder((byte) 0);
            itemRowHolder.image = (FLImageView)convertView.findViewById(R.id.debug_item_row_image);
            itemRowHolder.title = (TextDisplay)convertView.findViewById(R.id.debug_item_row_title);
            itemRowHolder.subtext = (TextDisplay)convertView.findViewById(R.id.debug_item_row_subtext);

            convertView.setTag(itemRowHolder);
        } else {
            itemRowHolder = (ItemRowHolder) convertView.getTag();
        }

        DisplayType jsonDetailType = getItem(i);
        switch (jsonDetailType) {
            case ITEM: {
                itemRowHolder.image.setImage(explorerActivity.feedItem.getImage());
                itemRowHolder.title.setText(explorerActivity.feedItem.getTitle());
                // dateCreated is in seconds and DateUtils wants milliseconds, so 1,500 becomes
                // 1,500,000; the same instant is formatted twice, flags 0 giving the date and
                // FORMAT_SHOW_TIME the time, to build "created <date> at <time>".
                long time = explorerActivity.feedItem.dateCreated * 1000L;
                final String formatDateTime = DateUtils.formatDateTime(explorerActivity, time, 0);
                final String formatDateTime2 = DateUtils.formatDateTime(explorerActivity, time, DateUtils.FORMAT_SHOW_TIME);
                itemRowHolder.subtext.setText("created " + formatDateTime + " at " + formatDateTime2);
                break;
            }
            case SECTION: {
                FeedItem currentTocItem = explorerActivity.section.currentTocItem;
                // currentTocItem supplies the image when present; otherwise tocSection's image is
                // used.
                if (currentTocItem != null) {
                    itemRowHolder.image.setImage(currentTocItem.getImage());
                } else {
                    itemRowHolder.image.setImage(explorerActivity.section.tocSection.getImage());
                }
                itemRowHolder.title.setText(explorerActivity.section.getTitle());
                // loadItems is called on every bind just to count, so a section holding 12 items
                // shows "12 items loaded".
                itemRowHolder.subtext.setText(explorerActivity.section.loadItems().size() + " items loaded");
                break;
            }
            case ALL_SECTIONS: {
                itemRowHolder.title.setText("All Sections");
                int size = FlipboardManager.sharedInstance.currentUser.sections.size();
                itemRowHolder.subtext.setText(size + " Sections");

                // This row has no image to load, so the app icon is set as the placeholder
                // instead.
                android.graphics.drawable.Drawable icon = android.support.v4.content.res.ResourcesCompat.getDrawable(explorerActivity.getResources(), R.drawable.fl_app_icon, null);
                itemRowHolder.image.setPlaceholder(icon);
                break;
            }
            // Any other type writes nothing, so a recycled row keeps the content it last showed.
            default:
                break;
        }

        return convertView;
    }
}
