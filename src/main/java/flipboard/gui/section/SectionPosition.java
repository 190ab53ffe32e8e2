/*
 * A plain mutable holder with public fields; nothing checks that index stays below size.
 */
package flipboard.gui.section;

/**
 * Where a page stands in a run of pages that belong together: index of size.
 */
public class SectionPosition {
    public int index;
    public int size;
}
