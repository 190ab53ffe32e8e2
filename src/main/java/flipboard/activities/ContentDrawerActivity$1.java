/*
 * Receives the result of a section-list request made by loadItems and fills the ContentDrawerView
 * it was built for. A failed request, or a result with a null or empty item list, shows the view's
 * no-items message. Otherwise the items, the page key and the current user's account for the
 * service are handed to the view inside a Runnable given to the manager's runOnUiThread. The
 * activity, view and service are fixed at construction and are read by that Runnable.
 */
package flipboard.activities;

import flipboard.gui.ContentDrawerView;
import flipboard.model.ConfigService;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.SectionListResult;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.SectionListCallback;

import java.util.List;

final class ContentDrawerActivity$1 implements SectionListCallback {
    final ConfigService service;
    final ContentDrawerActivity activity;
    final ContentDrawerView view;

    ContentDrawerActivity$1(ContentDrawerActivity activity, ContentDrawerView view, ConfigService configService) {
        this.activity = activity;
        this.view = view;
        this.service = configService;
    }

    @Override
    public final void notifySuccess(SectionListResult result) {
        List<ContentDrawerListItem> items = result.getItems();
        // A null list and an empty list are handled the same way, and the adapter is left
        // untouched in both cases.
        if (items == null || items.isEmpty()) {
            this.view.showNoItemsMessage();
            return;
        }
        // Every service gets the user's matching account attached.
        if (this.service.id.equals("flipboard")) {
            loadSections(items, result.pageKey, FlipboardManager.sharedInstance.currentUser.getAccount("flipboard"));
        } else {
            loadSections(items, result.pageKey, FlipboardManager.sharedInstance.currentUser.getAccount(this.service.id));
        }
    }

    @Override
    public final void notifyFailure(String failureMessage) {
        this.view.showNoItemsMessage();
    }

    /**
     * The parameters are final because the anonymous Runnable captures them, and every view update
     * happens inside that Runnable.
     */
    private void loadSections(final List<ContentDrawerListItem> items, final String pageKey, final Account account) {
        FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
            public void run() {
                ContentDrawerView menu = view;
                menu.setHasContent(true);
                menu.setAccount(account, true);
                menu.setServiceId(service.id);
                menu.setPageKey(pageKey);
                menu.adapter.setItems(items);
            }
        });
    }
}
