/*
 * Posted to the UI thread by muteSource; it puts a SourceMutedMessage on the user bus.
 */
package flipboard.service;

import flipboard.gui.section.SourceMutedMessage;

public final class User$37 implements Runnable {
    final User user;

    public User$37(User user) {
        this.user = user;
    }

    @Override
    public final void run() {
        user.userBus.post(new SourceMutedMessage());
    }
}
