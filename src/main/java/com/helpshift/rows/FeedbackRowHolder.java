/*
 * Plain field bag of six view references for one row, created only inside this package.
 */
package com.helpshift.rows;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

final class FeedbackRowHolder {

	private FeedbackRowHolder() {}

	/**
	 * The byte argument is unused; construction simply delegates.
	 */
	FeedbackRowHolder(byte b) {
		this();
	}

	public View divider;
	public ImageButton dislikeButton;
	public LinearLayout container;
	public ImageView icon;
	public ImageButton likeButton;
	public ProgressBar progress;
}
