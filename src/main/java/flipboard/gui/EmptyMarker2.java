/*
 * Marker interface with no members; implementing it only tags a type.
 */
package flipboard.gui;

public interface EmptyMarker2 {
}
