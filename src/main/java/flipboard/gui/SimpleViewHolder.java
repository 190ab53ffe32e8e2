/*
 * Caches the icon and text label of a simple row.
 */
package flipboard.gui;

final class SimpleViewHolder {
	FLImageView iconImage;
	TextDisplay textLabel;
}
