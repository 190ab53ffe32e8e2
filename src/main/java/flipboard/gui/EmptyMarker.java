/*
 * Declares no methods; types implement it only to carry the type.
 */
package flipboard.gui;

public interface EmptyMarker {
}
