/*
 * Package-private bag of one row's container, title, progress bar and up and down buttons; the
 * byte constructor argument is ignored.
 */
package com.helpshift.rows;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

final class ProgressRowHolder {

	private ProgressRowHolder() {}

	ProgressRowHolder(byte b) {
		this();
	}

	public LinearLayout container;
	public ImageButton downButton;
	public ProgressBar progress;
	public TextView title;
	public ImageButton upButton;
}
