/*
 * Final class that declares no fields, methods or constructors.
 */
package flipboard.toolbox.rx;

public final class Operators {
}
