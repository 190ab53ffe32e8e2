/*
 * Caches the image, label and container views of a cover row so a recycled view needs no lookups.
 */
package flipboard.gui;

import android.view.ViewGroup;

final class CoverViewHolder {
	FLImageView coverImage;
	TextDisplay titleLabel;
	TextDisplay subtitleLabel;
	TextDisplay footerLabel;
	FLImageView thumbImage;
	ViewGroup container;
	TextDisplay actionLabel;
}
