/*
 * Caches two images and two labels of an image row for view reuse.
 */
package flipboard.gui;

final class ImageViewHolder {
	FLImageView leftImage;
	FLImageView rightImage;
	TextDisplay topLabel;
	TextDisplay bottomLabel;
}
