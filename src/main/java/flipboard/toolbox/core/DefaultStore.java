/*
 * Final class that implements Store and has no members of its own.
 */
package flipboard.toolbox.core;

public final class DefaultStore implements Store {
}
