/*
 * Follow-request observer built by followAuthorSection, which sets isFollowingAuthor to true
 * before the response arrives. On failure it puts back the earlier value and posts
 * FOLLOWING_CHANGED on the message bus and to observers, so views show the restored state.
 * getNavFrom supplies the navigation source to the base class.
 */
package flipboard.service;

import java.util.List;

final class User$20 extends FollowObserver {
    final User user;
    final Section section;
    final boolean originallyFollowing;
    final String navFrom;

    User$20(User user, List<String> authorIds, Section section, Section followedSection, boolean originallyFollowing, String navFrom) {
        super(authorIds, section);
        this.user = user;
        this.section = followedSection;
        this.originallyFollowing = originallyFollowing;
        this.navFrom = navFrom;
    }

    @Override
    public final void onFailure() {
        // Undo the local change
        section.tocSection.isFollowingAuthor = originallyFollowing;
        user.messageBus.post(new UserEvent(User$Message.FOLLOWING_CHANGED, user, section, null));
        user.notifyObservers(User$Message.FOLLOWING_CHANGED, section);
    }

    @Override
    public final String getNavFrom() {
        return navFrom;
    }
}
