/*
 * Caches the label of a see-all or show-more row.
 */
package flipboard.gui;

final class SeeAllHolder {
    FLLabelTextView text;
}
