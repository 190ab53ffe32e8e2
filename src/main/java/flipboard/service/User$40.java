/*
 * State change from hideItem that adds the item's source URL to the user state's hidden URLs. Only
 * when addHiddenURL reports the URL as added does it post an ItemHiddenMessage with the
 * inappropriate-item text on the user bus, and only then is a sync sent. With no user state
 * nothing happens.
 */
package flipboard.service;

import flipboard.app.R;
import flipboard.gui.section.ItemHiddenMessage;
import flipboard.model.FeedItem;

final class User$40 implements StateChanger {
    final User user;
    final String url;
    final FeedItem item;

    User$40(User user, String url, FeedItem item) {
        this.user = user;
        this.url = url;
        this.item = item;
    }

    @Override
    public final boolean apply() {
        boolean addHiddenURL;
        if (user.userState != null) {
            addHiddenURL = user.userState.addHiddenURL(url);
        } else {
            addHiddenURL = false;
        }
        if (addHiddenURL) {
            user.userBus.post(new ItemHiddenMessage(item, R.string.hidden_item_text_marked_inappropriate));
        }
        return addHiddenURL;
    }
}
