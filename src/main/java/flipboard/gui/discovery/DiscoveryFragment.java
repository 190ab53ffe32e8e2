/*
 * onCreateView picks one of two views depending on whether a section id argument is present. Only
 * the search view path sets searchView, so every later callback checks it for null and skips the
 * section search variant. The query state travels through the Bundle: onSaveInstanceState writes
 * it and onCreateView restores it. onShow also clears a one-shot unread preference. onDestroyView
 * drops the listeners and the reference.
 */
package flipboard.gui.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.PageFragment;
import flipboard.app.R;
import flipboard.gui.FLSearchView;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

/**
 * The search tab: a search view that keeps its query and state across recreation. A search text
 * put on the activity's intent ("key_search_text") is searched for when the tab is shown. Made
 * with newInstance(section) it is instead a debug search over that section's items.
 */
public class DiscoveryFragment extends PageFragment {
    FLSearchView searchView;

    /**
     * Only the section's remote id is stored in the arguments; onCreateView looks the section up
     * again by that id through the current user.
     */
    public static DiscoveryFragment newInstance(Section section) {
        Bundle args = new Bundle(1);
        args.putString("section_id", section.tocSection.remoteid);
        DiscoveryFragment fragment = new DiscoveryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment created without newInstance has no arguments, which gives null here and leads
        // to the normal search view.
        String sectionId = getArguments() != null ? getArguments().getString("section_id") : null;
        if (sectionId != null) {
            SectionSearchView sectionSearchView = new SectionSearchView(getActivity());
            sectionSearchView.setBackgroundColor(0xffffffff);
            sectionSearchView.setSection(FlipboardManager.sharedInstance.currentUser.getOrCreateSection(sectionId));
            return sectionSearchView;
        }
        searchView = (FLSearchView) inflater.inflate(R.layout.discovery_fragment, container, false);
        if (savedInstanceState != null) {
            // savedInstanceState is null on first creation, when there is nothing to restore.
            searchView.restoreState(savedInstanceState);
        }
        return searchView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The field is null when the section search view is shown or after onDestroyView; in both
        // cases nothing is saved.
        if (searchView != null) {
            searchView.saveState(outState);
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // The section search variant has no query handling, so it stops here.
        if (searchView == null) {
            return;
        }
        // The one-time unread mark on the search tab is cleared once the tab has been seen.
        if (FlipboardManager.sharedInstance.prefs.getBoolean("pref_key_show_discovery_unread_indicator_once", false)) {
            FlipboardManager.sharedInstance.prefs.edit().putBoolean("pref_key_show_discovery_unread_indicator_once", false).apply();
        }
        // The extra stays on the activity's intent, so it would be searched again on every onShow
        // until it is removed.
        Intent intent = getActivity().getIntent();
        String searchText = intent.getStringExtra("key_search_text");
        if (searchText != null) {
            // Taken off the intent so that the query runs once.
            intent.removeExtra("key_search_text");
            searchView.setSearchQuery(searchText);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (searchView != null) {
            // Listeners are cleared first and then the reference is dropped, so a later onShow or
            // onSaveInstanceState sees null and skips the view.
            searchView.clearListeners();
            searchView = null;
        }
    }
}
