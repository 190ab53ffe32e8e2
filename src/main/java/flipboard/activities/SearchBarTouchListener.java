/*
 * Switches the picker into search mode on any touch of the empty search bar: clears the cloud,
 * shows cancel, and hides next and the title.
 */
package flipboard.activities;

import android.view.MotionEvent;
import android.view.View;

import flipboard.app.R;

final class SearchBarTouchListener implements View.OnTouchListener {
    final TopicPickerFragment owner;

    SearchBarTouchListener(TopicPickerFragment TopicPickerFragment) {
        owner = TopicPickerFragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (owner.searchBar.getText().length() == 0) {
            owner.topicCloud.clearTopics();
            owner.cancelButton.setVisibility(View.VISIBLE);
            owner.cancelButton.setText(owner.getString(R.string.cancel_button));
            owner.nextButton.setVisibility(View.GONE);
            owner.titleView.setVisibility(View.GONE);
        }
        // The search bar's own touch handling always runs, and its result decides whether the
        // event is consumed.
        return owner.searchBar.onTouch(view, event);
    }
}
