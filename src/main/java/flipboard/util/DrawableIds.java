/*
 * Holds a static table of raw drawable resource IDs that callers read by index. The field is
 * public and non-final, so any code can replace the array or change its entries.
 */
package flipboard.util;

/**
 * Collection of drawable IDs
 */
public final class DrawableIds {
    /**
     * Order is the only key: index 0 is the first entry, and reading past the last one throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int[] drawableIds = new int[] {
            2130837910,
            2130837911,
            2130837912,
            2130837913,
            2130837914,
            2130837915,
            2130837916,
            2130837917,
            2130837918,
            2130837919,
            2130837920,
            2130837921,
            2130837922,
            2130837923,
            2130837924,
            2130837925,
            2130837926,
            2130837927,
            2130838001
    };
}
