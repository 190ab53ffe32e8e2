/*
 * All three fields are final and set only in the constructor, so a freed entry never changes after
 * it is made.
 */
package flipboard.gui.flipping;

/**
 * A GL texture name no longer used by its page, kept with its size so a page of the same size can
 * upload into it instead of generating a new one.
 */
final class FreedTexture {
    final int textureId;
    final int width;
    final int height;

    FreedTexture(int textureId, int width, int height) {
        this.textureId = textureId;
        this.width = width;
        this.height = height;
    }
}
