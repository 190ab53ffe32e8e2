/*
 * Wraps a list so that each List method first checks that it is running on the thread that built
 * the wrapper, then forwards to the wrapped list. A call from another thread either throws or is
 * logged and then carries on, depending on the manager's background-executor flag. The wrapped
 * list is used as given and never copied, so changes made through either reference are visible
 * through both.
 */
package flipboard.gui.section;

import android.os.Looper;

import flipboard.usage.UsageLogger;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.util.Log;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Reports access to the wrapped list from a thread other than the one that created it.
 */
public final class SingleThreadList<E> implements List<E> {

    /**
     * Every overridden method forwards here after the thread check.
     */
    private final List<E> delegate;
    /**
     * A weak reference so the owner thread is not kept alive. If it is collected, get() returns
     * null, and every later call counts as a wrong-thread call.
     */
    private final WeakReference<Thread> ownerThread;

    public SingleThreadList(List<E> from) {
        // The owner is whichever thread runs the constructor, not necessarily the main looper
        // thread, even though the message names the main looper thread.
        ownerThread = new WeakReference<>(Thread.currentThread());
        delegate = from;
    }

    private void checkThread(String from) {
        Thread thread = ownerThread.get();
        if (Thread.currentThread() != thread) {
            String message = "Called " + from + " from wrong thread." +
                    " Current thread = " + Thread.currentThread().getName() +
                    ". Main looper thread = " + Looper.getMainLooper().getThread().getName();

            // With the background executor on, a wrong-thread call throws and the list operation
            // never runs. Otherwise the call is logged and then still goes ahead on the wrong
            // thread.
            if (FlipboardManager.sharedInstance.useBackgroundExecutor) {
                throw new RuntimeException(message);
            } else {
                // The colons are replaced so the event name has none; for example,
                // "ListSingleThread:add object" becomes "checkThread_ListSingleThread_add object".
                UsageLogger.logEvent(UsageEvent$EventAction.unwanted, "checkThread_" + from.replace(":", "_"));
                Log.main.error(message);
            }
        }
    }

    @Override
    public final Iterator<E> iterator() {
        // Only creating the iterator is checked. Later next() or remove() calls on the returned
        // iterator go straight to the wrapped list without a check; the same holds for both
        // listIterator methods.
        checkThread("ListSingleThread:iterator");
        return delegate.iterator();
    }

    @Override
    public final void add(int index, E object) {
        checkThread("ListSingleThread:add int object");
        delegate.add(index, object);
    }

    @Override
    public final boolean add(E object) {
        checkThread("ListSingleThread:add object");
        return delegate.add(object);
    }

    @Override
    public final boolean addAll(int index, Collection<? extends E> collection) {
        // Both addAll overloads share this label, so logged events do not tell them apart.
        checkThread("ListSingleThread:addAll");
        return delegate.addAll(index, collection);
    }

    @Override
    public final boolean addAll(Collection<? extends E> collection) {
        checkThread("ListSingleThread:addAll");
        return delegate.addAll(collection);
    }

    @Override
    public final void clear() {
        checkThread("ListSingleThread:clear");
        delegate.clear();
    }

    @Override
    public final boolean contains(Object object) {
        checkThread("ListSingleThread:contains");
        return delegate.contains(object);
    }

    @Override
    public final boolean containsAll(Collection<?> collection) {
        checkThread("ListSingleThread:containsAll");
        return delegate.containsAll(collection);
    }

    @Override
    public final E get(int index) {
        checkThread("ListSingleThread:get");
        return delegate.get(index);
    }

    @Override
    public final int indexOf(Object object) {
        checkThread("ListSingleThread:indexOf");
        return delegate.indexOf(object);
    }

    @Override
    public final boolean isEmpty() {
        checkThread("ListSingleThread:isEmpty");
        return delegate.isEmpty();
    }

    @Override
    public final int lastIndexOf(Object object) {
        checkThread("ListSingleThread:lastIndexOf");
        return delegate.lastIndexOf(object);
    }

    @Override
    public final ListIterator<E> listIterator() {
        checkThread("ListSingleThread:ListIterator");
        return delegate.listIterator();
    }

    @Override
    public final ListIterator<E> listIterator(int index) {
        checkThread("ListSingleThread:ListIterator");
        return delegate.listIterator(index);
    }

    @Override
    public final E remove(int index) {
        checkThread("ListSingleThread:remove int");
        return delegate.remove(index);
    }

    @Override
    public final boolean remove(Object object) {
        checkThread("ListSingleThread:remove object");
        return delegate.remove(object);
    }

    @Override
    public final boolean removeAll(Collection<?> collection) {
        checkThread("ListSingleThread:removeAll");
        return delegate.removeAll(collection);
    }

    @Override
    public final boolean retainAll(Collection<?> collection) {
        checkThread("ListSingleThread:retainAll");
        return delegate.retainAll(collection);
    }

    @Override
    public final E set(int index, E object) {
        checkThread("ListSingleThread:set");
        return delegate.set(index, object);
    }

    @Override
    public final int size() {
        checkThread("ListSingleThread:size");
        return delegate.size();
    }

    @Override
    public final List<E> subList(int start, int end) {
        checkThread("ListSingleThread:subList");
        // The sublist view is wrapped in a new SingleThreadList, whose owner is the calling
        // thread. That view is backed by the wrapped list, so writes through it reach the wrapped
        // list under the sublist's own check.
        return new SingleThreadList<>(delegate.subList(start, end));
    }

    @Override
    public final Object[] toArray() {
        checkThread("ListSingleThread:toArray");
        // Only creating the array is checked; the returned array is then used without any check.
        return delegate.toArray();
    }

    @Override
    public final <T> T[] toArray(T[] array) {
        checkThread("ListSingleThread:toArray");
        return delegate.toArray(array);
    }
}
