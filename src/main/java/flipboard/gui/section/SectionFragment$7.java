/*
 * Handles user bus messages for the section. A hidden item is flagged with the message's code. A
 * muted source causes every grouped item the current user now mutes in this section to be flagged,
 * and such items are dropped from the ungrouped list. Other message types are ignored.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;

import java.util.Iterator;

import rx.functions.Action1;

final class SectionFragment$7 implements Action1 {

    SectionFragment$7(SectionFragment section) {
        fragment = section;
    }

    @Override
    public final void call(Object o) {
        SectionFragment$UserBusMessage message = (SectionFragment$UserBusMessage) o;
        if(message.type == SectionFragment$UserBusMessage$Type.ITEM_HIDDEN)
        {
            fragment.markItemFlagged(((ItemHiddenMessage) message).feedItem, message.messageCode);
        } else
        if(message.type == SectionFragment$UserBusMessage$Type.SOURCE_MUTED)
        {
            for(Group group : fragment.groups)
            {
                if(group.items != null)
                {
                    for(FeedItem item : group.items)
                    {
                        if(fragment.flipboardManager.currentUser.isItemMuted(item, fragment.section.tocSection.remoteid))
                            fragment.markItemFlagged(item, ((SourceMutedMessage) message).messageCode);
                    }
                }
            }

            // Ungrouped items are removed rather than flagged, through the iterator, so the list
            // can change while it is walked.
            Iterator<FeedItem> iterator = fragment.ungroupedItems.iterator();
            while(iterator.hasNext())
            {
                FeedItem item = iterator.next();
                if(fragment.flipboardManager.currentUser.isItemMuted(item, fragment.section.tocSection.remoteid))
                    iterator.remove();
            }
        }
    }

    final SectionFragment fragment;
}
