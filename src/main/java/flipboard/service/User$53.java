/*
 * Rx action that loads the items of each emitted section except the cover stories section.
 */
package flipboard.service;

import rx.functions.Action1;

public final class User$53 implements Action1<Section> {
    final User user;

    public User$53(User user) {
        this.user = user;
    }

    @Override
    public final void call(Section section) {
        if (!section.isCoverStories()) {
            section.loadItems();
        }
    }
}
