/*
 * A click listener attached to each source domain row. It reads the checkbox after the click has
 * already toggled it and copies that state into the item, which MuteActivity.finish later reads.
 */
package flipboard.activities;

import android.view.View;
import android.widget.CheckBox;

/**
 * Keeps a source domain row's checked state in step with its checkbox.
 */
final class SourceCheckListener implements View.OnClickListener {
    final MuteListAdapter adapter;
    final SourceDomainItem item;
    final CheckBox check;

    SourceCheckListener(MuteListAdapter adapter, SourceDomainItem item, CheckBox check) {
        this.adapter = adapter;
        this.item = item;
        this.check = check;
    }

    @Override
    public final void onClick(View v) {
        item.checked = check.isChecked();
    }
}
