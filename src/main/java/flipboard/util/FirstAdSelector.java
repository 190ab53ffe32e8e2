package flipboard.util;

import flipboard.model.Ad;

import java.util.List;

/**
 * Picks the first response; an empty list throws IndexOutOfBoundsException.
 */
public final class FirstAdSelector implements rx.a.f<List<Ad>, Ad> {
    @Override
    public Ad call(List<Ad> responses) {
        return responses.get(0);
    }
}
