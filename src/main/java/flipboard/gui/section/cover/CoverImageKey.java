/*
 * Pairs a string key with an Image as a value object whose equality covers both fields, so lists
 * of them compare by content, as SectionCover's distinctUntilChanged relies on.
 */
package flipboard.gui.section.cover;

import flipboard.model.Image;

import java.util.Arrays;

public final class CoverImageKey {
    public CoverImageKey(String key, Image image) {
        this.key = key;
        this.image = image;
    }

    public String key;
    public Image image;

    @Override
    public final boolean equals(Object other) {
        if (other == this) return true;
        if (other == null || getClass() != other.getClass()) return false;

        CoverImageKey otherPair = (CoverImageKey) other;
        return key.equals(otherPair.key) && image.equals(otherPair.image);
    }

    @Override
    public final int hashCode() {
        // Hashes both fields together, consistent with equals.
        return Arrays.hashCode(new Object[]{key, image});
    }
}
