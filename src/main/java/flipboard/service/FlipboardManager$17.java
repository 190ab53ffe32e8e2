/*
 * Messages from any user other than the manager's current one are dropped first, so a user that
 * has been replaced can no longer reset the listeners. All messages besides the two below are
 * ignored.
 */
package flipboard.service;

import flipboard.toolbox.Observer;

/**
 * Passes the changes of the current user on to the section and account listeners: a changed
 * section list resets the sections, and a saved Flipboard account updates the account.
 */
final class FlipboardManager$17 implements Observer<User, User$Message, Object> {
    final FlipboardManager manager;

    FlipboardManager$17(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onMessage(User user, User$Message message, Object data) {
        if (user != manager.currentUser) {
            return;
        }
        switch (message) {
            case SECTIONS_CHANGED:
                manager.sectionsAndAccountListeners.notifyObservers(FlipboardManager$SectionsAndAccountMessage.RESET_SECTIONS, user.sections);
                break;
            case ACCOUNT_ADDED:
                // Only an Account whose service is "flipboard" is passed on, with the account as
                // data. Other services, and data that is not an Account (including null), are
                // ignored.
                if (data instanceof Account && "flipboard".equals(((Account) data).getService())) {
                    manager.sectionsAndAccountListeners.notifyObservers(FlipboardManager$SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_UPDATED, data);
                }
                break;
            default:
                break;
        }
    }
}
