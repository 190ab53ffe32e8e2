/*
 * Runs the tablet content guide. It listens to the shared ContentDrawerHandler for top-level
 * items, shows them in the drawer menu, and then applies a one-time selection path or category
 * taken from the intent. showItems is the single entry point once items exist, and it always ends
 * in openCategory, which consumes openToCategory. Both extras are cleared after use, so later item
 * refreshes do not reopen a folder. onNewIntent re-reads the extras for an activity already on
 * screen, and onDestroy removes the observer added in onCreate.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.ContentDrawerView;
import flipboard.model.ConfigFolder;
import flipboard.model.ConfigSection;
import flipboard.model.ContentDrawerListItem;
import flipboard.service.ContentDrawerHandler;
import flipboard.service.ContentDrawerHandler$ContentDrawerHandlerMessage;
import flipboard.service.Section;
import flipboard.toolbox.MessageListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Tablet variant of the content guide: a pane that slides in from the side. Besides a selection
 * path it can open straight on a category: "content_drawer_category_favorites" (the favorites
 * folder), "content_drawer_category_notifications" (the user's notifications) or
 * "content_drawer_category_toc" (all of the user's sections). Closing the drawer finishes it.
 */
public class ContentDrawerTabletActivity extends ContentDrawerActivity {
    private ContentDrawerView menuLayout;
    private String selectionPath;
    private String openToCategory;
    private MessageListener<ContentDrawerHandler, ContentDrawerHandler$ContentDrawerHandlerMessage, Object> messageListener;

    /**
     * Opens the drawer; a non-null selection path drills down to the folder with that remote id.
     */
    public static void show(Activity activity, String selectionPath) {
        Intent intent = new Intent(activity, ContentDrawerTabletActivity.class);
        if (selectionPath != null) {
            intent.putExtra("selection_path", selectionPath);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_from_end, -1);
    }

    public static void openCategory(Activity activity, String category) {
        Intent intent = new Intent(activity, ContentDrawerTabletActivity.class);
        intent.putExtra("extra_open_to_category", category);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_from_end, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base onCreate may already have finished the activity; then no views or listener are
        // set up, and onDestroy allows for that.
        if (isFinishing()) {
            return;
        }
        menuLayout = (ContentDrawerView) findViewById(R.id.fl_menu_layout);
        // readIntentExtras runs after the restore, so when the intent has extras, its selection
        // path and category replace whatever was set before, even with null.
        restoreSavedState(savedInstanceState);
        readIntentExtras(getIntent());
        messageListener = new MessageListener<ContentDrawerHandler, ContentDrawerHandler$ContentDrawerHandlerMessage, Object>() {
            @Override
            public void onMessage(ContentDrawerHandler handler, ContentDrawerHandler$ContentDrawerHandlerMessage message, final Object data) {
                // The handler sends the new top-level list as the message data, and views change
                // only on the UI thread.
                if (message == ContentDrawerHandler$ContentDrawerHandlerMessage.TOPLEVEL_INVALIDATED) {
                    manager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showItems((List<ContentDrawerListItem>) data);
                        }
                    });
                } else if (message == ContentDrawerHandler$ContentDrawerHandlerMessage.SECTIONS_RESET) {
                    // A sections reset only triggers a reload here; the list is shown when a
                    // TOPLEVEL_INVALIDATED message brings it.
                    manager.getContentDrawerHandler().reload();
                }
            }
        };
        ContentDrawerHandler handler = manager.getContentDrawerHandler();
        handler.addObserver(messageListener);
        // If the handler already has items they are shown now; otherwise the first
        // TOPLEVEL_INVALIDATED message shows them.
        if (handler.topLevelItems != null) {
            showItems(handler.topLevelItems);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntentExtras(intent);
        // The new category is applied against the items already shown; a new selection path waits
        // for the next showItems call.
        openCategory();
    }

    private void readIntentExtras(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // This only ever switches the flag on; a later intent without the extra leaves it set.
            if (extras.getBoolean("opened_from_discovery", false)) {
                menuLayout.adapter.openedFromDiscovery = true;
            }
            selectionPath = extras.getString("selection_path");
            openToCategory = extras.getString("extra_open_to_category");
        }
    }

    final void showItems(List<ContentDrawerListItem> items) {
        menuLayout.adapter.setItems(items);
        menuLayout.menuList.setOnItemClickListener(this);
        // The path is consumed only once items exist; with null items it is kept for the next
        // call. Only top-level folders are searched.
        if (items != null && selectionPath != null) {
            for (ContentDrawerListItem item : items) {
                if (item instanceof ConfigFolder && selectionPath.equals(((ConfigFolder) item).remoteid)) {
                    openFolder(item, false);
                    break;
                }
            }
            selectionPath = null;
        }
        openCategory();
    }

    /**
     * Opens the category asked for, once; favorites wait until the content guide is loaded.
     */
    private void openCategory() {
        if (openToCategory == null) {
            return;
        }
        switch (openToCategory) {
            case "content_drawer_category_favorites": {
                List<ContentDrawerListItem> topLevel = manager.getContentDrawerHandler().topLevelItems;
                // Returning here leaves openToCategory set, so the next showItems retries once the
                // guide has loaded.
                if (topLevel == null) {
                    return;
                }
                for (ContentDrawerListItem item : topLevel) {
                    // The favorites folder is the top-level folder in the _favorites_ group.
                    if (item instanceof ConfigFolder && ((ConfigFolder) item).isGroup("_favorites_")) {
                        openFolder(item, false);
                        break;
                    }
                }
                break;
            }
            case "content_drawer_category_notifications": {
                // A menu titled with the notifications name loads the notifications itself.
                ContentDrawerView menu = (ContentDrawerView) View.inflate(this, R.layout.content_drawer_menu, null);
                menu.setTitles(getString(R.string.content_guide_notifications_section_display_name), null);
                menu.menuList.setOnItemClickListener(this);
                viewFlipper.addView(menu);
                viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(menu));
                break;
            }
            case "content_drawer_category_toc": {
                // Copies each of the user's sections, in the user's order, into a fresh
                // ConfigSection carrying the fields the menu shows.
                List<ContentDrawerListItem> sections = new ArrayList<>();
                for (Section section : manager.currentUser.sections) {
                    ConfigSection item = new ConfigSection();
                    item.remoteid = section.tocSection.remoteid;
                    item.title = section.getTitle();
                    item.sectionTitle = section.tocSection.sectionTitle;
                    item.imageURL = section.tocSection.imageURL;
                    item.service = section.tocSection.service;
                    item._private = section.tocSection._private;
                    sections.add(item);
                }
                ContentDrawerView menu = (ContentDrawerView) View.inflate(this, R.layout.content_drawer_menu, null);
                menu.setTitles(getString(R.string.content_guide_title), null);
                menu.setItems(sections);
                menu.menuList.setOnItemClickListener(this);
                // The new menu is pushed onto the flipper and shown at once.
                viewFlipper.addView(menu);
                viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(menu));
                break;
            }
            default:
                break;
        }
        // Unknown categories are dropped here as well, so each request is tried only once;
        // favorites are the exception while items are still missing.
        openToCategory = null;
    }

    @Override
    public final void closeDrawer() {
        finish();
        // The exit slide is set after finish, so the drawer slides out toward the edge it came in
        // from.
        overridePendingTransition(0, R.anim.slide_out_to_end);
    }

    @Override
    public void onBackPressed() {
        // Popping pages first means back walks out of folders before it closes the drawer.
        if (!viewFlipper.isAtRoot() && viewFlipper.getChildCount() > 0) {
            viewFlipper.popView();
        } else {
            closeDrawer();
        }
    }

    @Override
    protected void onDestroy() {
        // This is null when onCreate returned early for an activity that was already finishing.
        if (messageListener != null) {
            manager.getContentDrawerHandler().removeObserver(messageListener);
        }
        super.onDestroy();
    }
}
