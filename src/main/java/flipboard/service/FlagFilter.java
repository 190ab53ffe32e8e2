/*
 * Abstract predicate carrying two shared public flag values, FLAG_LOW and FLAG_HIGH.
 */
package flipboard.service;

public abstract class FlagFilter {
    public static int FLAG_LOW = 0x00010000;
    public static int FLAG_HIGH = 0x00020000;

    public abstract boolean matches();

}
