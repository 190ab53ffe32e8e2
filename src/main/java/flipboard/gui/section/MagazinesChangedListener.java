/*
 * Refreshes a profile fragment's magazine grid whenever the sending user reports that its
 * magazines changed, running the update on the UI thread.
 */
package flipboard.gui.section;

import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.service.User$Message;
import flipboard.toolbox.MessageListener;

final class MagazinesChangedListener implements MessageListener {
    final ProfileFragmentScrolling scrolling;

    MagazinesChangedListener(ProfileFragmentScrolling profileFragmentScrolling) {
        scrolling = profileFragmentScrolling;
    }

    @Override
    public final void onMessage(Object sender, Object message, Object arg) {
        // The sender must be the User whose magazines changed; its list is read when the runnable
        // runs, not when the message arrives.
        final User user = (User) sender;
        if ((User$Message) message == User$Message.MAGAZINES_CHANGED) {
            FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The grid may not exist yet, and in that case the change is dropped.
                    if (scrolling.magazineGrid != null) {
                        scrolling.magazineGrid.setMagazines(user.getAllMagazines(), true);
                    }
                }
            });
        }
    }
}
