/*
 * Background runnable from the User constructor. It loads the magazines from the database, then
 * posts MAGAZINES_CHANGED on the message bus and to observers with the loaded list.
 */
package flipboard.service;

final class User$43 implements Runnable {
    final User user;

    User$43(User user) {
        this.user = user;
    }

    @Override
    public final void run() {
        user.loadMagazines();
        user.messageBus.post(new UserEvent(User$Message.MAGAZINES_CHANGED, user, null, null));
        user.notifyObservers(User$Message.MAGAZINES_CHANGED, user.magazines);
    }
}
