/*
 * Adapts ItemCache.readItems to an Rx Func1, mapping a section to its stored items or to an empty
 * list.
 */
package flipboard.io;

import flipboard.model.FeedItem;
import flipboard.service.Section;

import java.util.List;

import rx.functions.Func1;

/**
 * Reads a section's stored items (Section.getItemsObservable runs it in the background).
 */
public final class ItemsFunc implements Func1<Section, List<FeedItem>> {
    @Override
    public final List<FeedItem> call(Section section) {
        return ItemCache.readItems(section);
    }
}
