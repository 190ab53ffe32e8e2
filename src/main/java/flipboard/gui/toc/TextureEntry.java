package flipboard.gui.toc;

/**
 * A grid entry that a DynamicGridLayout keeps as its last child, above the section tiles, such as
 * the more tile that ends a page.
 */
public interface TextureEntry {
}
