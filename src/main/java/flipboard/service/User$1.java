/*
 * Observer attached to every section the user holds, as User.sectionListener. It ignores every
 * message except RELOGIN, and for RELOGIN it starts a User$1$1 task with the section and the
 * message argument.
 */
package flipboard.service;

import flipboard.toolbox.Observer;

final class User$1 implements Observer<Section, Section$Message, Object> {
    final User user;

    User$1(User user) {
        this.user = user;
    }

    @Override
    public final void onMessage(Section section, Section$Message message, Object arg) {
        if (message == Section$Message.RELOGIN) {
            new User$1$1(this, section, arg).execute();
        }
    }
}
