/*
 * Relays account messages to a NotificationsAndSharedWithYouFragment: onMessage casts its second
 * argument to FlipboardManager$SectionsAndAccountMessage and, only for FLIPBOARD_ACCOUNT_CREATED,
 * calls the fragment's static onAccountCreated with the fragment given at construction.
 */
package flipboard.gui.personal;

import flipboard.service.FlipboardManager$SectionsAndAccountMessage;
import flipboard.toolbox.MessageListener;

final class NotificationsAccountListener implements MessageListener {
    final NotificationsAndSharedWithYouFragment fragment;

    private NotificationsAccountListener(NotificationsAndSharedWithYouFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The byte argument is unused; it only gives this constructor its own signature.
     */
    NotificationsAccountListener(NotificationsAndSharedWithYouFragment fragment, byte marker) {
        this(fragment);
    }

    @Override
    public final void onMessage(Object obj, Object obj2, Object obj3) {
        if ((FlipboardManager$SectionsAndAccountMessage) obj2 == FlipboardManager$SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_CREATED) {
            NotificationsAndSharedWithYouFragment.onAccountCreated(this.fragment);
        }
    }
}
