/*
 * Package-private bag holding one row's button, image and progress bar references; the byte
 * argument is ignored.
 */
package com.helpshift.rows;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

final class IconProgressHolder {

	private IconProgressHolder() {}

	IconProgressHolder(byte b) {
		this();
	}

	public ImageButton button;
	public ImageView icon;
	public ProgressBar progress;
}
