package flipboard.gui.personal;

import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$SectionsAndAccountMessage;
import flipboard.toolbox.MessageListener;

/**
 * Listens for messages and rebuilds the owning notifications fragment only when a Flipboard
 * account has just been created.
 */
final class AccountCreatedListener implements MessageListener {

    final NotificationsFragment fragment;

    private AccountCreatedListener(NotificationsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onMessage(Object instance, Object message, Object arg) {
        // The message is cast unchecked, so any message that is not a SectionsAndAccountMessage
        // throws ClassCastException here.
        if ((FlipboardManager$SectionsAndAccountMessage) message == FlipboardManager$SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_CREATED) {
            fragment.reloadContentView();
        }
    }

    /**
     * The unused byte parameter only gives a second, package-visible way to reach the private
     * constructor.
     */
    AccountCreatedListener(NotificationsFragment notificationsFragment, byte b2) {
        this(notificationsFragment);
    }
}
