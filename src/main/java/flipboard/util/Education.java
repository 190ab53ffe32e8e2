/*
 * Declares an empty final class with no members or behavior.
 */
package flipboard.util;

public final class Education {
}
