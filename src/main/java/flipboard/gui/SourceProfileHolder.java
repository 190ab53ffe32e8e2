/*
 * Caches a source or profile row's image, title and subtitle.
 */
package flipboard.gui;

/**
 * Widget state holder
 */
final class SourceProfileHolder {
    FLImageView image;
    UsernameTextView title;
    FLLabelTextView subtitle;
}
