/*
 * Caches the views of a templated item, meaning text fields, images, the layouts and decoration
 * views such as tint, shadow, divider, separator, border and badge, so that a recycled view can be
 * rebound without looking each one up.
 */
package flipboard.gui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

final class TemplateViewHolder {
	FLStaticTextView bodyText;
	FLStaticTextView sourceText;

	FLStaticTextView timeText;

	FLImageView thumbImage;
	FLImageView avatarImage;

	FLStaticTextView titleText;

	View tintView;
	FLLabelTextView labelText;
	FLImageView mainImage;
	RelativeLayout topLayout;
	RelativeLayout bottomLayout;
	View shadowView;
	LinearLayout footerLayout;
	FLStaticTextView subtitleText;
	View overlayView;
	View dividerView;
	FLStaticTextView countText;

	View separatorView;
	View borderView;
	View badgeView;
}
