/*
 * Click listener for the checkbox of one muted-author row in MuteListAdapter.
 */
package flipboard.activities;

import android.view.View;
import android.widget.CheckBox;

/**
 * Keeps an author row's checked state in step with its checkbox.
 */
final class AuthorCheckListener implements View.OnClickListener {
    final MuteListAdapter adapter;
    final AuthorItem item;
    final CheckBox check;

    AuthorCheckListener(MuteListAdapter adapter, AuthorItem item, CheckBox check) {
        this.adapter = adapter;
        this.item = item;
        this.check = check;
    }

    @Override
    public final void onClick(View v) {
        // A CheckBox toggles itself before calling its click listeners, so this reads the new
        // state.
        item.checked = check.isChecked();
    }
}
