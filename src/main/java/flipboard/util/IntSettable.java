/*
 * Lets a holder receive an int through a single setter, as SettableClickableSpan does.
 */
package flipboard.util;

public interface IntSettable {
    public void setValue(int value);
}
