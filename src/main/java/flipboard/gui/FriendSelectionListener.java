package flipboard.gui;

import flipboard.model.Friend;

/**
 * Receives the friend a user picks; the flip controller implements it to share there.
 */
public interface FriendSelectionListener {
    void onFriendSelected(Friend friend);
}
