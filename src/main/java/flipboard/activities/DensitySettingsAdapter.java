/*
 * Flattens the sections in activity.items into a single list for a ListView: counts, lookups and
 * views all walk the sections in order. Header rows get view type 0 and the settings_row_header
 * layout, and other rows get view type 1 and settings_click_row, so a recycled view always matches
 * its row's layout. Checkbox rows read their state from activity.prefs3 under the row's prefKey,
 * and DensityCheckListener writes clicks back.
 */
package flipboard.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLImageView$Align;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.TextDisplay;
import flipboard.toolbox.ViewUtil;

final class DensitySettingsAdapter extends BaseAdapter {
    final SettingsDensityActivity activity;

    private DensitySettingsAdapter(SettingsDensityActivity settingsDensityActivity) {
        activity = settingsDensityActivity;
    }

    /**
     * The dummy byte only selects this package-visible constructor, which delegates to the private
     * one.
     */
    DensitySettingsAdapter(SettingsDensityActivity settingsDensityActivity, byte dummy) {
        this(settingsDensityActivity);
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final int getItemViewType(int position) {
        // Must stay within the two types declared by getViewTypeCount, or the ListView could hand
        // a header view to a click row.
        return getRowAt(position).isHeader ? 0 : 1;
    }

    @Override
    public final int getCount() {
        // Sums the section sizes on every call; nothing is cached, so getCount always reflects the
        // current rows.
        int count = 0;
        for (DensitySection densitySection : activity.items) {
            count += densitySection.rows.size();
        }
        return count;
    }

    @Override
    public final Object getItem(int position) {
        return getRowAt(position);
    }

    /**
     * Walks the sections and subtracts each size until the index falls inside one. For example,
     * with sections of 3 and 4 rows, position 5 skips the first section (5 - 3 = 2) and returns
     * row 2 of the second.
     */
    public final DensityRow getRowAt(int position) {
        DensityRow densityRow = null;
        boolean found = false;
        int i = 0;
        while (i < activity.items.size() && !found) {
            DensitySection section = activity.items.get(i);
            if (section.rows.size() > position) {
                densityRow = section.rows.get(position);
                found = true;
            } else {
                position -= section.rows.size();
            }
            i++;
        }
        // Stays null when position is past the last row.
        return densityRow;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        final DensityRow row = getRowAt(position);
        if (row.isHeader) {
            if (view == null) {
                view = activity.getLayoutInflater().inflate(R.layout.settings_row_header, null);
            }
            FLLabelTextView titleTextView = (FLLabelTextView) view.findViewById(R.id.title);
            if (titleTextView != null) {
                titleTextView.setText(row.title.toUpperCase());
            }
        } else {
            if (view == null) {
                view = activity.getLayoutInflater().inflate(R.layout.settings_click_row, null);
            }
            TextDisplay titleTextView = (TextDisplay) view.findViewById(R.id.settings_click_row_text);
            // When the title view is missing, none of the footer, checkbox or image views are
            // bound.
            if (titleTextView != null) {
                titleTextView.setText(row.title);
                TextDisplay footerTextView = (TextDisplay) view.findViewById(R.id.settings_click_row_footer);
                if (footerTextView != null) {
                    String footer = row.getFooter();
                    // A null footer hides the footer view, so a recycled view never shows a stale
                    // footer.
                    if (footer != null) {
                        footerTextView.setText(footer);
                        footerTextView.setVisibility(View.VISIBLE);
                    } else {
                        footerTextView.setVisibility(View.GONE);
                    }
                }
                final CheckBox checkBox = (CheckBox) view.findViewById(R.id.settings_click_row_checkbox);
                if (row.hasCheckbox) {
                    checkBox.setVisibility(View.VISIBLE);
                    // The box shows the stored preference, falling back to the row's default when
                    // none is stored.
                    checkBox.setChecked(activity.prefs3.getBoolean(row.prefKey, row.defaultChecked));
                    checkBox.setOnClickListener(new DensityCheckListener(this, row, checkBox));
                } else {
                    // Clearing the listener keeps a recycled view from writing to the previous
                    // row's preference key.
                    checkBox.setOnClickListener(null);
                    checkBox.setVisibility(View.INVISIBLE);
                }
                FLImageView imageView = (FLImageView) view.findViewById(R.id.settings_click_row_image);
                // Without an image URL the image view is hidden, so a recycled view drops the old
                // image.
                if (row.imageUrl != null) {
                    imageView.setAlign(FLImageView$Align.FIT);
                    imageView.setImage(row.imageUrl);
                    ViewUtil.setVisibility(imageView, View.VISIBLE);
                } else {
                    ViewUtil.setVisibility(imageView, View.GONE);
                }
            }
        }
        return view;
    }
}
