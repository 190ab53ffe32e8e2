/*
 * Wraps an FLSearchView in a ContentDrawerActivity. The search view saves and restores its own
 * state across recreation and gets the first chance at a back press. Because closeDrawer finishes
 * the screen, choosing a result ends the whole search.
 */
package flipboard.activities;

import android.os.Bundle;

import flipboard.app.R;
import flipboard.gui.FLSearchView;

/**
 * Full-screen search on tablets. With "search_requested" the query in "search_term" is entered at
 * once; otherwise the search box starts empty and shows the popular searches. A result opens its
 * section as the content guide does, closing the search.
 */
public class SearchTabletActivity extends ContentDrawerActivity {
    FLSearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_tablet);
        searchView = (FLSearchView) findViewById(R.id.search_view);
        // Restored state takes priority over the extras, so after rotation the current query stays
        // instead of the original term being entered again.
        if (savedInstanceState != null) {
            searchView.restoreState(savedInstanceState);
        } else if (getIntent().getBooleanExtra("search_requested", false)) {
            String term = getIntent().getStringExtra("search_term");
            // A missing term becomes an empty query rather than null.
            searchView.setSearchQuery(term != null ? term : "");
        } else {
            searchView.onSearchClicked();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        searchView.saveState(outState);
    }

    @Override
    public void onBackPressed() {
        // The screen closes only when the search view reports that it did not consume the back
        // press.
        if (!searchView.handleBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public final void closeDrawer() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Listeners are cleared while the activity is still alive, before super.onDestroy runs.
        searchView.clearListeners();
        super.onDestroy();
    }

    @Override
    public final String getScreenName() {
        return "search";
    }
}
