/*
 * Caches a third-party search result row's child views.
 */
package flipboard.gui;

final class SearchResultHolder {
    RowTextView topText;
    RowTextView topTextSuffix;
    RowTextView bottomText;
    FLImageView listIcon;
    FLImageView verifiedImage;
}
