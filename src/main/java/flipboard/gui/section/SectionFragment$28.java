package flipboard.gui.section;

import flipboard.model.FeedItem;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Lists the feed items a group took from the ungrouped items: a franchise page's franchise item,
 * otherwise its items with list items replaced by their referring items.
 */
final class SectionFragment$28 implements rx.functions.Func1 {
    final SectionFragment fragment;

    SectionFragment$28(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object call(Object obj) {
        List singletonList;
        Group group2 = (Group) obj;
        if (group2.franchise != null && group2.franchise.item != null) {
            singletonList = Collections.singletonList(group2.franchise.item);
        } else {
            singletonList = new LinkedList();
            for (FeedItem feedItem : group2.items) {
                if (feedItem.isType("list")) {
                    singletonList.addAll(feedItem.referredByItems);
                } else {
                    singletonList.add(feedItem);
                }
            }
        }
        return singletonList;
    }
}
