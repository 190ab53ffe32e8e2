/*
 * Phone version of the content guide: it shows the handler's top-level items in menuLayout and
 * drills into folders through the base class's viewFlipper. It registers a
 * ContentDrawerPhoneActivity$1 observer on the shared drawer handler to refresh those items, and
 * removes it in onDestroy. An optional selection_path extra makes showItems open the matching
 * top-level folder at launch, and it also changes what back does. The drill-down menu that is
 * showing is saved to a bundle plus FlipboardManager.contentDrawerItems, and is rebuilt from them
 * as the flipper's only child.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.ContentDrawerView;
import flipboard.gui.FLStaticTextView;
import flipboard.model.ConfigFolder;
import flipboard.model.ContentDrawerListItem;
import flipboard.service.ContentDrawerHandler;
import flipboard.service.ContentDrawerHandler$ContentDrawerHandlerMessage;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.MessageListener;

import java.util.List;

public class ContentDrawerPhoneActivity extends ContentDrawerActivity {

    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState. The presence of the
     * title key is what marks a saved drill-down menu.
     */
    private final String stateTitleKey = "state_title";
    private final String stateDescriptionKey = "state_description";
    private final String stateServiceKey = "state_service";
    private final String stateHasContentKey = "state_has_content";
    private final String stateNoContentTextKey = "state_no_content_text";
    private final String statePageKeyKey = "state_pagekey";

    private ContentDrawerView menuLayout;
    View header;
    private String selectionPath;
    /**
     * Kept so that the same listener instance can be removed in onDestroy.
     */
    private MessageListener<ContentDrawerHandler, ContentDrawerHandler$ContentDrawerHandlerMessage, Object> messageListener;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup stops here when the activity is already finishing, so no views are looked up and
        // no observer is added.
        if (isFinishing()) {
            return;
        }

        this.menuLayout = (ContentDrawerView) findViewById(R.id.fl_menu_layout);
        this.header = findViewById(R.id.header);
        restoreSavedState(savedInstanceState);
        readIntentExtras(getIntent());
        // The observer is registered only after menuLayout is found, because its messages call
        // showItems on that view.
        this.manager.getContentDrawerHandler().addObserver(messageListener = new ContentDrawerPhoneActivity$1(this));
        // A guide loaded before this screen opened sends no message again, so it is shown now.
        if (this.manager.getContentDrawerHandler().topLevelItems != null) {
            showItems(this.manager.getContentDrawerHandler().topLevelItems);
        }
    }

    /**
     * Replaces the root list's items. A null list is passed to the adapter as it is and skips the
     * drill-down.
     */
    final void showItems(List<ContentDrawerListItem> items) {
        manager.currentUser.getAccount("flipboard");
        menuLayout.adapter.setItems(items);
        menuLayout.menuList.setOnItemClickListener(this);

        // When we first show the content drawer, see if we should drill down at startup
        if (items != null && selectionPath != null) {
            // Only ConfigFolder items are matched, and the first one whose remoteid equals
            // selectionPath is opened. For example, path x with folders a and x opens x, which is
            // added and shown rather than pushed.
            for (ContentDrawerListItem item : items) {
                if (item instanceof ConfigFolder) {
                    ConfigFolder folder = (ConfigFolder) item;
                    // If an item was selected, drill down at launch
                    if (selectionPath.equals(folder.remoteid)) {
                        openFolder(item, false);
                        break;
                    }
                }
            }
        }
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // In case the activity is already showing with a selection_path, react
        // to it in case it changes
        readIntentExtras(intent);
    }

    /**
     * When there are no extras, selectionPath keeps its value. When there are extras without a
     * selection_path key, it becomes null. openedFromDiscovery is set to true here but never reset
     * here.
     */
    private void readIntentExtras(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.getBoolean("opened_from_discovery", false)) {
                // The user entered into the content drawer from the discovery screen
                menuLayout.adapter.openedFromDiscovery = true;
            }
            if (extras.containsKey("selection_path")) {
                selectionPath = extras.getString("selection_path");
            } else {
                this.selectionPath = null;
            }
        }
    }

    @Override protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        // Nothing is saved at the root, or when the shown child is not a menu (such as the account
        // view or a fragment container). In that case onRestoreInstanceState finds no title key
        // and leaves the flipper alone.
        if (viewFlipper.isAtRoot() || !(viewFlipper.getCurrentView() instanceof ContentDrawerView)) {
            return;
        }

        ContentDrawerView currentView = (ContentDrawerView) viewFlipper.getCurrentView();
        state.putString(this.stateTitleKey, currentView.title);
        state.putString(this.stateDescriptionKey, currentView.subtitle);
        state.putBoolean(this.stateHasContentKey, currentView.hasContent);
        if (!currentView.hasContent) {
            FLStaticTextView textView = (FLStaticTextView) currentView.findViewById(R.id.no_content_description);
            state.putString(this.stateNoContentTextKey, textView.getText().toString());
        }
        state.putString(this.stateServiceKey, currentView.serviceId);
        if (currentView.pageKey != null) {
            state.putString(this.statePageKeyKey, currentView.pageKey);
        }

        // The items go to the shared manager field rather than the bundle, and
        // onRestoreInstanceState reads them back from there.
        FlipboardManager.sharedInstance.contentDrawerItems = currentView.adapter.getItems();
    }

    @Override public void onRestoreInstanceState(Bundle savedState) {
        // Without a title key, the flipper is left as onCreate built it.
        if (savedState.containsKey(this.stateTitleKey)) {
            ContentDrawerView currentView = (ContentDrawerView) View.inflate(this, R.layout.content_drawer_menu, null);
            String title = savedState.getString(this.stateTitleKey);
            String subtitle = savedState.getString(this.stateDescriptionKey);
            currentView.setTitles(title, subtitle);
            currentView.menuList.setOnItemClickListener(this);
            currentView.setItems(FlipboardManager.sharedInstance.contentDrawerItems);
            currentView.setServiceId(savedState.getString(this.stateServiceKey));
            currentView.setPageKey(savedState.getString(this.statePageKeyKey));

            currentView.setHasContent(savedState.getBoolean(this.stateHasContentKey));
            if (!currentView.hasContent) {
                FLStaticTextView textView = (FLStaticTextView) currentView.findViewById(R.id.no_content_description);
                textView.setText(savedState.getString(this.stateNoContentTextKey));
                currentView.findViewById(R.id.no_content).setVisibility(View.VISIBLE);
                currentView.findViewById(R.id.empty_container).setVisibility(View.GONE);
            }

            // The restored menu replaces every flipper child. Animations are cleared so that
            // showNext switches without a transition.
            this.viewFlipper.removeAllViews();
            this.viewFlipper.addView(currentView);
            this.viewFlipper.setInAnimation(null);
            this.viewFlipper.setOutAnimation(null);
            this.viewFlipper.showNext();
        }

        super.onRestoreInstanceState(savedState);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only for request code 3 with result code 1. The menu at flipper index 1 receives
        // the children and titles of the first top-level ConfigFolder in the featured group.
        // Nothing happens if that child or the top-level items are missing.
        if (requestCode == 3 && resultCode == 1) {
            ContentDrawerView view = (ContentDrawerView)viewFlipper.getChildAt(1);
            List<ContentDrawerListItem> topLevelFolders = FlipboardManager.sharedInstance.getContentDrawerHandler().topLevelItems;
            if (view == null || topLevelFolders == null) {
                return;
            }
            for (ContentDrawerListItem item : topLevelFolders) {
                if  (item.getItemType() == 3 &&
                        ((ConfigFolder)item).isGroup("featured")) {
                    view.adapter.setItems(item.getChildren());
                    view.setTitles(item.getTitle(), item.getTitleSuffix());
                    break;
                }
            }
        }
    }

    @Override public final void closeDrawer() {
        finish();
    }

    /**
     * Example: with no selection path and a shown menu whose list handles back, one view is popped
     * and the drawer stays open. At the root, with nothing to pop, the drawer finishes.
     */
    @Override public void onBackPressed() {
        boolean consumed = false;
        // A guide opened at a selection path is left whole: back clears the path and finishes.
        if (selectionPath != null) {
            this.selectionPath = null;
        } else {
            View visibleChild = viewFlipper.getChildAt(viewFlipper.getDisplayedChild());
            if ((visibleChild instanceof ContentDrawerView) &&
                    ((ContentDrawerView) visibleChild).menuList != null &&
                    ((ContentDrawerView) visibleChild).menuList.handlesBack) {
                // Navigate from the drilldown item back to its parent
                this.viewFlipper.popView();
                consumed = true;
            } else if (!viewFlipper.isAtRoot() && viewFlipper.getChildCount() > 0) {
                // Navigate back within the tree
                // and close the drawer only if we could not navigate back anymore
                this.viewFlipper.popView();
                consumed = true;
            }
        }

        // The drawer finishes when it was opened at a selection path or nothing could be popped.
        if (!consumed) {
            finish();
        }
    }

    @Override protected void onDestroy() {
        // messageListener is null when onCreate returned early at the isFinishing check, so no
        // removal is attempted in that case.
        if (this.messageListener != null && this.manager.getContentDrawerHandler() != null) {
            this.manager.getContentDrawerHandler().removeObserver(this.messageListener);
        }
        super.onDestroy();
    }
}
