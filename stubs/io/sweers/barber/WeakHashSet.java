// Stand-in for Barber's WeakHashSet: a set that does not keep its members alive, used by the
// generated *$$Barbershop classes to remember which views they styled.
package io.sweers.barber;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.WeakHashMap;

public class WeakHashSet extends AbstractSet<Object> {
    private final WeakHashMap<Object, Boolean> map = new WeakHashMap<>();

    @Override
    public boolean add(Object o) {
        return map.put(o, Boolean.TRUE) == null;
    }

    @Override
    public boolean contains(Object o) {
        return map.containsKey(o);
    }

    @Override
    public boolean remove(Object o) {
        return map.remove(o) != null;
    }

    @Override
    public Iterator<Object> iterator() {
        return map.keySet().iterator();
    }

    @Override
    public int size() {
        return map.size();
    }
}
