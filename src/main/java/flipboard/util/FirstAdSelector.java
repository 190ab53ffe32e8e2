/*
 * Picks the first Ad of a list; an empty list makes get(0) throw IndexOutOfBoundsException.
 */
package flipboard.util;

import flipboard.model.Ad;

import java.util.List;

import rx.functions.Func1;

public final class FirstAdSelector implements Func1<List<Ad>, Ad> {
    @Override
    public Ad call(List<Ad> responses) {
        return responses.get(0);
    }
}
