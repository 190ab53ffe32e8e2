/*
 * Keeps an item's commentary together with the time it was fetched, and uses the ttl to decide
 * when to fetch again. setCommentary stores both values, then notifies the registered observers.
 * The observer list is guarded by the item's own lock and is created only when the first observer
 * arrives.
 */
package flipboard.model;

import flipboard.json.JsonModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A model with social activity (likes, shares, comments) that views can observe.
 */
public abstract class HasCommentaryItem extends JsonModel {
    public CommentaryResult$Item commentary;
    /**
     * When the commentary was last set, in milliseconds; it is good for its ttl from then.
     */
    transient long commentaryTime;
    private transient List<HasCommentaryItem$CommentaryChangedObserver> observers;

    public CommentaryResult$Item getCommentaryItem() {
        return commentary;
    }

    /**
     * Takes the activity fetched at the given time and tells the observers.
     */
    public void setCommentary(CommentaryResult$Item commentary, long time) {
        this.commentary = commentary;
        this.commentaryTime = time;
        notifyCommentaryChanged();
    }

    /**
     * True when there is no activity yet or its ttl (in seconds) has run out.
     */
    public boolean shouldFetchActivity(long now) {
        // Example: with a ttl of 60 and a fetch at time 1000, the activity stays good until now
        // reaches 61000, when the difference equals 60000 ms.
        return commentary == null || now - commentaryTime >= commentary.ttl * 1000;
    }

    public void addObserver(HasCommentaryItem$CommentaryChangedObserver observer) {
        synchronized (this) {
            if (observers == null) {
                observers = new ArrayList<>(2);
            }
            // Adding the same observer twice keeps one entry, so it is called once per change.
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    public void removeObserver(HasCommentaryItem$CommentaryChangedObserver observer) {
        synchronized (this) {
            if (observers != null) {
                observers.remove(observer);
            }
        }
    }

    /**
     * Observers are told on the calling thread, from a copy of the list, so they may remove
     * themselves.
     */
    public void notifyCommentaryChanged() {
        List<HasCommentaryItem$CommentaryChangedObserver> copy;
        synchronized (this) {
            if (observers == null || observers.isEmpty()) {
                return;
            }
            // The copy is made under the lock, and the callbacks run only after the lock is
            // released.
            copy = new ArrayList<>(observers);
        }
        for (HasCommentaryItem$CommentaryChangedObserver observer : copy) {
            observer.onCommentaryChanged(this);
        }
    }
}
