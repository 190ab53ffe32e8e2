/*
 * When the keyboard closes with a blank or whitespace-only search, the fragment leaves search
 * mode.
 */
package flipboard.activities;

import flipboard.gui.ActionListener;

final class KeyboardCloseListener implements ActionListener {
    final TopicPickerFragment owner;

    KeyboardCloseListener(TopicPickerFragment TopicPickerFragment) {
        owner = TopicPickerFragment;
    }

    @Override
    public final void onAction() {
        if (owner.searchBar.getText().toString().trim().length() == 0) {
            owner.clearSearch();
        }
    }
}
