package flipboard.gui.personal;

import flipboard.gui.ContentDrawerView;
import flipboard.model.ConfigService;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.SectionListResult;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.SectionListCallback;

import java.util.List;

/**
 * Receives the section list for the service. An empty or failed result shows the no-items message.
 * Results for the flipboard service also show the user's flipboard account.
 */
final class ServiceListFragment$3 implements SectionListCallback {
    final ServiceListFragment fragment;
    final ConfigService service;
    final ContentDrawerView view;

    ServiceListFragment$3(ServiceListFragment fragment, ContentDrawerView contentDrawerView, ConfigService configService) {
        this.fragment = fragment;
        this.view = contentDrawerView;
        this.service = configService;
    }

    public final void notifySuccess(SectionListResult searchResult) {
        List<ContentDrawerListItem> items = searchResult.getItems();
        if (items == null || items.isEmpty()) {
            this.view.showNoItemsMessage();
        } else if (this.service.id.equals("flipboard")) {
            publishItems(items, searchResult.pageKey, FlipboardManager.sharedInstance.currentUser.getAccount("flipboard"));
        } else {
            publishItems(items, searchResult.pageKey, null);
        }
    }

    public final void notifyFailure(String errorMessage) {
        this.view.showNoItemsMessage();
    }

    /**
     * The view is updated on the UI thread, because the callback may run elsewhere. The flipboard
     * account is set on it before the list.
     */
    private void publishItems(final List<ContentDrawerListItem> items, final String pageKey, final Account flipboardAccount) {
        FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
            public final void run() {
                if (flipboardAccount != null) {
                    view.setAccount(flipboardAccount, true);
                }
                view.setHasContent(true);
                view.setServiceId(service.id);
                view.setPageKey(pageKey);
                view.setItems(items);
            }
        });
    }
}
