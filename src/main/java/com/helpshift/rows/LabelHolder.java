/*
 * Caches one row's label TextView; SearchResultAdapter stores it in the row's tag.
 */
package com.helpshift.rows;

import android.widget.TextView;

final class LabelHolder {

	private LabelHolder() {}

	LabelHolder(byte b) {
		this();
	}

	public TextView label;
}
