/*
 * Package-private bag of one row's title, icon and progress bar references; byte argument ignored.
 */
package com.helpshift.rows;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

final class TitleIconProgressHolder {

	private TitleIconProgressHolder() {}

	TitleIconProgressHolder(byte b) {
		this();
	}

	public ImageView icon;
	public ProgressBar progress;
	public TextView title;
}
