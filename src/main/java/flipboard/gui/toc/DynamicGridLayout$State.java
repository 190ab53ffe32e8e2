/*
 * SectionTile turns dragging into a larger, see-through tile and editing into a visible remove
 * icon.
 */
package flipboard.gui.toc;

/**
 * Drag state of the tiles of a DynamicGridLayout: at rest, rearrangeable, or being dragged.
 */
public enum DynamicGridLayout$State {
    normal,
    editing,
    dragging
}
