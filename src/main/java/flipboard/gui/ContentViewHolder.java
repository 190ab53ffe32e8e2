/*
 * Caches the single text view of a content row so it can be reused.
 */
package flipboard.gui;

final class ContentViewHolder {
	TextDisplay contentView;
}
