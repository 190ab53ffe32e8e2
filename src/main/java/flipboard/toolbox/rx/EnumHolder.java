/*
 * Exposes an element's enum value, which EnumFilterSubject compares when it filters events.
 */
package flipboard.toolbox.rx;

public interface EnumHolder<M extends Enum> {
    public M getEnum();
}
