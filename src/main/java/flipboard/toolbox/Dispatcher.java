/*
 * Copy-on-write listener list. add and remove build a new array under the lock and swap it in,
 * while notifyObservers walks the array it read at the start: a listener added during a send gets
 * only later messages, and one removed still gets the current one. The paired names below all
 * forward to these few methods.
 */
package flipboard.toolbox;

/**
 * Keeps a list of listeners and sends each message to all of them, the dispatcher itself being
 * the sender. The list is copied on every change, so sending never holds the lock and listeners
 * may add or remove themselves while a message is being sent. Listeners are taken raw, as most
 * implement MessageListener without type arguments.
 */
public class Dispatcher<S, M, D> {
    /**
     * A shared empty array, used at first and again whenever the last listener is removed.
     */
    public static final MessageListener[] EMPTY = new MessageListener[0];

    @SuppressWarnings("unchecked")
    public MessageListener<S, M, D>[] observers = EMPTY;

    /**
     * The sender passed to the listeners.
     */
    @SuppressWarnings("unchecked")
    protected S getSender() {
        return (S) this;
    }

    /**
     * Adding a listener twice keeps one entry.
     */
    @SuppressWarnings("unchecked")
    public synchronized void addObserver(MessageListener listener) {
        MessageListener<S, M, D>[] current = observers;
        // Comparison is by identity, so a listener that is equal to a registered one but is a
        // different object is added again.
        for (MessageListener<S, M, D> l : current) {
            if (l == listener) {
                return;
            }
        }
        // Example: with [a, b] registered, adding c builds a new array [a, b, c] and only then
        // replaces observers.
        MessageListener<S, M, D>[] next = new MessageListener[current.length + 1];
        System.arraycopy(current, 0, next, 0, current.length);
        next[current.length] = listener;
        observers = next;
    }

    @SuppressWarnings("unchecked")
    public synchronized void removeObserver(MessageListener listener) {
        MessageListener<S, M, D>[] current = observers;
        for (int i = 0; i < current.length; i++) {
            if (current[i] == listener) {
                // Removing b from [a, b, c] copies a, then c, giving [a, c]; removing the only
                // listener reuses EMPTY. A listener that isn't registered leaves the list as it
                // is.
                MessageListener<S, M, D>[] next = current.length == 1 ? EMPTY : new MessageListener[current.length - 1];
                System.arraycopy(current, 0, next, 0, i);
                System.arraycopy(current, i + 1, next, i, current.length - i - 1);
                observers = next;
                return;
            }
        }
    }

    public void notifyObservers(M message, D data) {
        S sender = getSender();
        for (MessageListener<S, M, D> l : observers) {
            l.onMessage(sender, message, data);
        }
    }

    public boolean hasObservers() {
        return observers.length > 0;
    }

    public void subscribe(MessageListener listener) {
        addObserver(listener);
    }

    public void unsubscribe(MessageListener listener) {
        removeObserver(listener);
    }

    public void addListener(MessageListener listener) {
        addObserver(listener);
    }

    public void removeListener(MessageListener listener) {
        removeObserver(listener);
    }

    public void publish(M message, D data) {
        notifyObservers(message, data);
    }

    public void dispatch(M message, D data) {
        notifyObservers(message, data);
    }

    public boolean hasSubscribers() {
        return hasObservers();
    }
}
