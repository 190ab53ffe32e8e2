/*
 * Lists sections for the JSON explorer's debug screen, showing each section's image, title and how
 * many items it has loaded. Rows reuse a cached ItemRowHolder from the view tag and are filled
 * fresh from the Section at each position.
 */
package flipboard.activities;

import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.TextDisplay;
import flipboard.model.FeedItem;
import flipboard.service.Section;

import java.util.List;

final class SectionDebugAdapter extends ObjectListAdapter<Section> {
    public SectionDebugAdapter(JsonExplorerActivity activity, List<Section> sections) {
        super(activity, sections);
        this.explorerActivity = activity;
    }

    final JsonExplorerActivity explorerActivity;

    @Override
    public final View getView(int i, View convertView, ViewGroup parent) {
        ItemRowHolder holder;

        // The child views are looked up once per inflated row and kept in the tag, so recycled
        // rows only rebind.
        if (convertView == null) {
            convertView = explorerActivity.getLayoutInflater().inflate(R.layout.debug_item_row, null);
            holder = new ItemRowHolder((byte) 0);
            holder.image = (FLImageView) convertView.findViewById(R.id.debug_item_row_image);
            holder.title = (TextDisplay) convertView.findViewById(R.id.debug_item_row_title);
            holder.subtext = (TextDisplay) convertView.findViewById(R.id.debug_item_row_subtext);

            convertView.setTag(holder);
        } else {
            holder = (ItemRowHolder) convertView.getTag();
        }
        final Section section = items.get(i);
        FeedItem currentTocItem = section.currentTocItem;
        // The image comes from currentTocItem when set, else from tocSection.
        if (currentTocItem != null) {
            holder.image.setImage(currentTocItem.getImage());
        } else {
            holder.image.setImage(section.tocSection.getImage());
        }
        holder.title.setText(section.getTitle());
        // loadItems runs on every bind; an empty result prompts the user to select the row,
        // otherwise the count is shown, so 3 items gives "3 items loaded".
        final int size = section.loadItems().size();
        if (size == 0) {
            holder.subtext.setText("Select to fetch new items");
        } else {
            holder.subtext.setText(size + " items loaded");
        }

        return convertView;
    }
}
