/*
 * A single-method interface, so a lambda can supply the conversion.
 */
package flipboard.toolbox;

/**
 * Turns one element into its text for Format.join.
 */
public interface Stringifier {
    String stringify(Object obj);
}
