/*
 * Posted to the UI thread by muteAuthors; it puts a SourceMutedMessage on the user bus so section
 * views can react to the mute.
 */
package flipboard.service;

import flipboard.gui.section.SourceMutedMessage;

final class User$35 implements Runnable {
    final User user;

    User$35(User user) {
        this.user = user;
    }

    @Override
    public final void run() {
        user.userBus.post(new SourceMutedMessage());
    }
}
