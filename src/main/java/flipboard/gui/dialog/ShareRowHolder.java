/*
 * Caches a share row's icon and label views, kept as the row's tag.
 */
package flipboard.gui.dialog;

import android.widget.ImageView;

import flipboard.gui.FLLabelTextView;

public final class ShareRowHolder {
    public ImageView icon;
    public FLLabelTextView label;
}
