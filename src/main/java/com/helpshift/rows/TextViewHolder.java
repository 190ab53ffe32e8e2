/*
 * Package-private holder caching a single row TextView; byte constructor argument unused.
 */
package com.helpshift.rows;

import android.widget.TextView;

final class TextViewHolder {

	private TextViewHolder() {}

	TextViewHolder(byte b) {
		this();
	}

	public TextView text;
}
