/*
 * Package-private pair of title and subtitle TextView references for one row.
 */
package com.helpshift.rows;

import android.widget.TextView;

final class TitleSubtitleHolder {

	private TitleSubtitleHolder() {}

	TitleSubtitleHolder(byte b) {
		this();
	}

	public TextView subtitle;
	public TextView title;
}
