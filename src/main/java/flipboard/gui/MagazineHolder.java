/*
 * Caches a magazine search row's child views, stored as the row's tag.
 */
package flipboard.gui;

final class MagazineHolder {
    FLImageView image;
    FLLabelTextView title;
    FLLabelTextView author;
    FLTextView description;
    FLLabelTextView metrics;
}
