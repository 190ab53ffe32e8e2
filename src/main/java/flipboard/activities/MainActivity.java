/*
 * Hosts the tabbed phone home screen. A pager fed by PersonalTabsAdapter is wired to the sliding
 * tab bar, and every page is kept alive offscreen. The start tab is read from the intent both on
 * first creation and when a new intent reaches the running screen. Back presses return to page 0
 * before the screen is left.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;

import flipboard.app.R;
import flipboard.gui.personal.FLViewPager;
import flipboard.gui.personal.PersonalTabsAdapter;
import flipboard.gui.tabs.SlidingTabLayout;

/**
 * The home screen on phones: five tabs (home, following, search, notifications, profile) in a
 * pager with the tab bar below. "key_start_tab" picks the tab to show, also for an intent that
 * reaches the running screen; "key_search_text" stays on the intent for the search tab.
 */
public class MainActivity extends FlipboardActivity {
    FLViewPager pager;
    PersonalTabsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the home feed opens the flip sheet in this screen's bottom sheet
        useBottomSheet = true;
        setContentView(R.layout.activity_main);
        pager = (FLViewPager) findViewById(R.id.main_pager);
        adapter = new PersonalTabsAdapter(getSupportFragmentManager());
        // Keeping count minus one pages offscreen keeps every tab attached, so switching tabs
        // never rebuilds one; with five tabs the limit is 4.
        pager.setOffscreenPageLimit(adapter.getCount() - 1);
        pager.setAdapter(adapter);
        ((SlidingTabLayout) findViewById(R.id.main_tabs)).setViewPager(0, pager, adapter);
        // This runs only on a fresh start, because after recreation the pager restores its own
        // page and jumping to the extra's tab would override it.
        if (savedInstanceState == null) {
            showStartTab(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current, so anything that later reads "key_search_text" from
        // the intent sees the new extras.
        setIntent(intent);
        showStartTab(intent);
    }

    private void showStartTab(Intent intent) {
        int tab = intent.getIntExtra("key_start_tab", -1);
        // An absent extra (-1) or an out-of-range value leaves the current page as it is; passing
        // false skips the scroll animation.
        if (tab >= 0 && tab < adapter.getCount()) {
            pager.setCurrentItem(tab, false);
        }
    }

    /** Back from another tab returns to the home tab first. */
    @Override
    public void onBackPressed() {
        if (pager != null && pager.getCurrentItem() != 0) {
            pager.setCurrentItem(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public String getScreenName() {
        return "main";
    }
}
