/*
 * Rx action that follows each emitted section through followAuthorSection, with moveExisting and
 * save both fixed to true and the navFrom given at construction.
 */
package flipboard.service;

import rx.functions.Action1;

public final class User$19 implements Action1<Section> {
    final User user;
    final boolean moveExisting;
    final boolean save;
    final String navFrom;

    public User$19(User user, String navFrom) {
        this.user = user;
        moveExisting = true;
        save = true;
        this.navFrom = navFrom;
    }

    @Override
    public final void call(Section section) {
        user.followAuthorSection(section, moveExisting, save, navFrom);
    }
}
