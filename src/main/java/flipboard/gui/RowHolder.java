/*
 * Caches the title and icon of a search header row.
 */
package flipboard.gui;

final class RowHolder {
	RowTextView title;
	FLImageView icon;
}
