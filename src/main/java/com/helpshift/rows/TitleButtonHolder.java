/*
 * Package-private bag of one row's title, divider, button and progress bar references; the byte
 * argument is ignored.
 */
package com.helpshift.rows;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

final class TitleButtonHolder {

	private TitleButtonHolder() {}

	TitleButtonHolder(byte b) {
		this();
	}

	public View divider;
	public ImageButton button;
	public ProgressBar progress;
	public TextView title;
}
