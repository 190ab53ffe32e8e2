/*
 * Base class for feed screens. It resolves the section and the current item from the intent once
 * in onCreate, and subclasses update currentItem through onItemSelected. The feed, partner and
 * address getters read those two fields and return null while either is missing. The full-screen
 * flag is applied again on every resume.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;
import flipboard.util.SocialHelper;

import java.util.List;

/**
 * A screen showing a section's feed, or an item of it: "sid" names the section among the user's
 * sections and "extra_current_item" the item in it.
 */
public abstract class FeedActivity extends FlipboardActivity {
    public Section section;
    public FeedItem currentItem;
    /** Opened from the system's story stream ("launched_by_sstream"). */
    public boolean launchedBySStream;
    /** Hide the status bar while this screen shows. */
    public boolean fullScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchedBySStream = getIntent().getBooleanExtra("launched_by_sstream", false);
        String sectionId = getIntent().getStringExtra("sid");
        // Without "sid", or when the user has no section with that remote id, section stays null
        // and so does currentItem.
        if (sectionId != null) {
            section = manager.currentUser.getSectionByRemoteId(sectionId);
        }
        String itemId = getIntent().getStringExtra("extra_current_item");
        if (section != null && itemId != null) {
            currentItem = section.findItem(itemId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on each resume, so a changed setting or fullScreen value takes effect when the
        // user returns.
        applyFullscreen();
    }

    protected void applyFullscreen() {
        // Either the screen's own flag or the "fullscreen" preference turns full screen on; both
        // must be off to clear it.
        if (fullScreen || prefs.getBoolean("fullscreen", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public Section getSection() {
        return section;
    }

    /** The feed this screen shows. */
    protected String getFeedId() {
        return section != null ? section.tocSection.remoteid : null;
    }

    /** The items on screen. */
    public List<FeedItem> getFeedItems() {
        return section != null ? section.items : null;
    }

    /** The partner of the item on screen, for ad targeting. */
    protected String getPartnerId() {
        return currentItem != null ? currentItem.partnerID : null;
    }

    /** The address of the content on screen, for ad targeting. */
    protected String getAmlUrl() {
        return currentItem != null ? currentItem.sourceURL : null;
    }

    public void onItemSelected(FeedItem item) {
        currentItem = item;
    }

    /** Adds "more" to the item's toolbar menu: the item's share options. */
    public void populateMenu(FLToolbar toolbar, final FeedItem item, final Section itemSection, final FeedActivity activity) {
        Menu menu = toolbar.getMenu();
        getMenuInflater().inflate(R.menu.feed_item_more, menu);
        // The listener captures the item and section passed at call time, so "more" keeps sharing
        // that item even after currentItem changes.
        toolbar.addMenuItemClickListener(new android.support.v7.widget.Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.menu_more) {
                    SocialHelper.showShareOptions(item, itemSection, UsageEvent$SocialActionNavFrom.detail, activity);
                    return true;
                }
                // Other menu ids are left unhandled here.
                return false;
            }
        });
    }
}
