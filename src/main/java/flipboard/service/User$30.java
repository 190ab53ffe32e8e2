/*
 * Callback for the unfollow request in unfollowAuthor, which clears isFollowingAuthor before the
 * response arrives. Success needs nothing more. On failure it restores the earlier value and posts
 * FOLLOWING_CHANGED on the message bus and to observers.
 */
package flipboard.service;

final class User$30 extends FlapResultCallback {
    final User user;
    final Section section;
    final boolean originallyFollowing;

    User$30(User user, Section section, boolean originallyFollowing) {
        this.user = user;
        this.section = section;
        this.originallyFollowing = originallyFollowing;
    }

    @Override
    public final void onSuccess() {}

    @Override
    public final void onFailure() {
        // Undo the local change
        section.tocSection.isFollowingAuthor = originallyFollowing;
        user.messageBus.post(new UserEvent(User$Message.FOLLOWING_CHANGED, user, section, null));
        user.notifyObservers(User$Message.FOLLOWING_CHANGED, section);
    }
}
