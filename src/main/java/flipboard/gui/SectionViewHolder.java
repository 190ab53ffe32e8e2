/*
 * Caches the single text view of a section row.
 */
package flipboard.gui;

final class SectionViewHolder {
	TextDisplay contentView;
}
