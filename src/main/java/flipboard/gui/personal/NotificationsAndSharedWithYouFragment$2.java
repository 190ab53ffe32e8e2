/*
 * Trailing list item that populateList appends when the section has no cached items; each type
 * query asks the section for its next page when it already has items, then reports type 12, which
 * onItemClick ignores.
 */
package flipboard.gui.personal;

import android.os.Bundle;

import flipboard.model.ContentDrawerListItemBase;
import flipboard.service.Section;

class NotificationsAndSharedWithYouFragment$2 extends ContentDrawerListItemBase {
    final NotificationsAndSharedWithYouFragment fragment;
    final Section notifications;

    NotificationsAndSharedWithYouFragment$2(NotificationsAndSharedWithYouFragment fragment, Section section) {
        super();
        this.fragment = fragment;
        notifications = section;
    }

    @Override
    public int getItemType() {
        // Showing this item loads the next page of the section
        if (notifications.hasItems()) {
            notifications.fetchItemsFromPage(true, (String) null, (Bundle) null);
        }
        return 12;
    }
}
