/*
 * Callback for the read-state send. On success each sent item's id is removed from the manager's
 * unreadItems, and on either outcome sharingInProgress is reset.
 */
package flipboard.service;

import flipboard.model.FLObject;
import flipboard.model.FeedItem;

import java.util.Collection;

/**
 * The read state was sent: the sent items leave the queue. After a failure they stay queued for
 * the next send.
 */
final class FlipboardManager$31 implements ResultCallback2<FLObject> {
    final FlipboardManager manager;
    final Collection<FeedItem> sent;
    final Section section;

    FlipboardManager$31(FlipboardManager manager, Collection<FeedItem> sent, Section section) {
        this.manager = manager;
        this.sent = sent;
        this.section = section;
    }

    @Override
    public final void notifySuccess(FLObject result) {
        for (FeedItem item : sent) {
            manager.unreadItems.remove(item.id);
        }
        // The flag is cleared on both paths. A path that skipped this would leave it true with no
        // send running.
        manager.sharingInProgress.set(false);
    }

    @Override
    public final void notifyFailure(String message) {
        manager.sharingInProgress.set(false);
    }
}
