/*
 * Package-private bag of one row's title, subtitle and icon views; the byte argument is ignored.
 */
package com.helpshift.rows;

import android.widget.ImageView;
import android.widget.TextView;

final class TitleSubtitleIconHolder {

	private TitleSubtitleIconHolder() {}

	TitleSubtitleIconHolder(byte b) {
		this();
	}

	public ImageView icon;
	public TextView subtitle;
	public TextView title;
}
