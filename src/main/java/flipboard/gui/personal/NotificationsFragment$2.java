/*
 * A footer list item of type 12 that doubles as a page trigger: each call to getItemType starts a
 * page fetch on the notifications section when the section reports having items.
 */
package flipboard.gui.personal;

import android.os.Bundle;

import flipboard.model.ContentDrawerListItemBase;
import flipboard.service.Section;

class NotificationsFragment$2 extends ContentDrawerListItemBase {
    final NotificationsFragment fragment;
    final Section notifications;

    NotificationsFragment$2(NotificationsFragment fragment, Section section) {
        this.fragment = fragment;
        this.notifications = section;
    }

    public int getItemType() {
        if (this.notifications.hasItems()) {
            this.notifications.fetchItemsFromPage(true, (String) null, (Bundle) null);
        }
        return 12;
    }
}
