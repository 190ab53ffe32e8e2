/*
 * Handles the click that leaves topic search. It hides the keyboard, clears the search text, and
 * rebuilds the cloud from the current selections. It then hides the clicked view and shows the
 * title and subtitle again.
 */
package flipboard.gui.firstrun;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import flipboard.gui.FLSearchBar;

public final class CategoryPickerCloud$2 implements View.OnClickListener {
    final CategoryPickerCloud cloud;
    final FLSearchBar searchBar;

    public CategoryPickerCloud$2(CategoryPickerCloud cloud, FLSearchBar searchBar) {
        this.cloud = cloud;
        this.searchBar = searchBar;
    }

    @Override
    public final void onClick(View v) {
        if (this.searchBar != null) {
            ((InputMethodManager) v.getContext().getSystemService("input_method")).hideSoftInputFromWindow(this.searchBar.getWindowToken(), 0);
            this.searchBar.setText("");
        }

        // Passing the live selection map sends buildTopicCloud down its merge path, so selected
        // topics stay at the head of the list.
        this.cloud.buildTopicCloud(this.cloud.getSelectedTopics());
        v.setVisibility(View.GONE);
        this.cloud.titleView.setVisibility(View.VISIBLE);
        this.cloud.subtitleView.setVisibility(View.VISIBLE);
    }
}
