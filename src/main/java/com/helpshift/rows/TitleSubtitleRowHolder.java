/*
 * Holds a row's title and subtitle TextViews; the constructor's byte argument is unused.
 */
package com.helpshift.rows;

import android.widget.TextView;

final class TitleSubtitleRowHolder {

	private TitleSubtitleRowHolder() {}

	TitleSubtitleRowHolder(byte b) {
		this();
	}

	public TextView subtitle;
	public TextView title;
}
