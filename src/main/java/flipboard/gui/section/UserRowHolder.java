/*
 * Plain holder for one user row's views: container, avatar, username, badge display and follow
 * button, each in a public field.
 */
package flipboard.gui.section;

import android.view.ViewGroup;

import flipboard.gui.FLImageView;
import flipboard.gui.FollowButton;
import flipboard.gui.UsernameTextView;
import flipboard.gui.TextDisplay;

final class UserRowHolder {
    public ViewGroup container;
    public FLImageView avatarView;
    public UsernameTextView usernameView;
    public TextDisplay badgeView;
    public FollowButton followButton;
}
