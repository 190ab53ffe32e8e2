/*
 * Generic one-method listener, for any value type.
 */
package flipboard.util;

/**
 * Called with each value a helper visits or produces.
 */
public interface Callback<T> {
    void onResult(T value);
}
