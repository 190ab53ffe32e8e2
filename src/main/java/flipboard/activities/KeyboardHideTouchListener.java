/*
 * Touch listener on the topic cloud that hides the keyboard on touch-down and leaves search mode
 * if the search text is empty.
 */
package flipboard.activities;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class KeyboardHideTouchListener implements View.OnTouchListener {
    final TopicPickerFragment owner;

    KeyboardHideTouchListener(TopicPickerFragment topicPickerFragment) {
        owner = topicPickerFragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Action 0 is MotionEvent.ACTION_DOWN, so every other action is ignored.
        switch (event.getAction()) {
            case 0: {
                if (owner.getActivity() != null) {
                    ((InputMethodManager) owner.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(owner.searchBar.getWindowToken(), 0);
                    if (owner.searchBar.getText().length() == 0) {
                        owner.clearSearch();
                    }
                }
            }
        }
        // Returning false leaves the event unconsumed, so the cloud still handles it.
        return false;
    }
}
