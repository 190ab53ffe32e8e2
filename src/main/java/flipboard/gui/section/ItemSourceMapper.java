/*
 * Expands one feed item into the items whose display gets logged, for the flatMap in the page's
 * stable-state handler.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;

import rx.Observable;

final class ItemSourceMapper implements rx.functions.Func1 {
    final SectionPage page;

    ItemSourceMapper(SectionPage page) {
        this.page = page;
    }

    @Override
    public final Object call(Object o) {
        FeedItem item2 = (FeedItem)o;
        // An app cover yields its child items, or the first view's tagged item when it has none. A
        // list yields the items that refer to it. Anything else yields itself.
        return item2.isAppCover() ?
                (item2.items == null || item2.items.isEmpty() ?
                        Observable.just((FeedItem)page.itemViews.get(0).getTag()) :
                        Observable.from(item2.items)) :
                (item2.isType("list") ?
                        Observable.from(item2.referredByItems) :
                        Observable.just(item2));
    }
}
