/*
 * Backs a two-row settings list for FlipboardDreamSettings. Row 0 is a header and row 1 is a
 * clickable auto-update row whose footer shows the label for the current update type. Each row has
 * its own view type, so the list only offers a recycled view to the row of the matching type. The
 * rows have no item objects, and their ids are their positions.
 */
package flipboard.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import flipboard.app.R;
import flipboard.gui.TextDisplay;

final class SettingsAdapter extends BaseAdapter {
    final FlipboardDreamSettings settings;

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    SettingsAdapter(FlipboardDreamSettings settings) {
        this.settings = settings;
    }

    @Override
    public final int getCount() {
        return 2;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final int getItemViewType(int position) {
        // Separate view types keep the header's recycled view from being handed to the click row,
        // whose layout differs.
        return position == 0 ? 0 : 1;
    }

    @Override
    public final Object getItem(int position) {
        // There are no backing items, so callers get null for every position.
        return null;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            if (convertView == null) {
                convertView = this.settings.getLayoutInflater().inflate(R.layout.settings_row_header, parent, false);
            }
            ((TextDisplay) convertView.findViewById(R.id.title)).setText("");
        } else if (position == 1) {
            // Unlike the header, this row ignores convertView and inflates a fresh view on every
            // call.
            convertView = this.settings.getLayoutInflater().inflate(R.layout.settings_click_row, parent, false);
            TextDisplay text = (TextDisplay) convertView.findViewById(R.id.settings_click_row_text);
            TextDisplay footer = (TextDisplay) convertView.findViewById(R.id.settings_click_row_footer);
            text.setText(this.settings.getResources().getString(R.string.settings_daydream_auto_update));
            // updateOptions is indexed by the enum ordinal, so its string ids must follow the same
            // order as the updateType constants.
            footer.setText(this.settings.getResources().getString(this.settings.updateOptions[this.settings.updateType.ordinal()]));
            // 0 is View.VISIBLE.
            footer.setVisibility(0);
        }
        return convertView;
    }
}
