package flipboard.gui.section;

import flipboard.model.FeedItem;

import rx.a_2;

/**
 * Expands each item for display logging. An app cover becomes its children, falling back to the
 * item tagged on the first view when it has none. A list becomes the items that refer to it.
 * Anything else is passed through unchanged.
 */
final class ItemSourceMapper implements rx.a.f {
    final SectionPage page;

    ItemSourceMapper(SectionPage page) {
        this.page = page;
    }

    @Override
    public final Object call(Object o) {
        FeedItem item2 = (FeedItem)o;
        return item2.isAppCover() ?
                (item2.items == null || item2.items.isEmpty() ?
                        a_2.b((FeedItem)page.itemViews.get(0).getTag()) :
                        a_2.a(item2.items)) :
                (item2.isType("list") ?
                        a_2.a(item2.referredByItems) :
                        a_2.b(item2));
    }
}
