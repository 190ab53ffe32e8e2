/*
 * Bundles one user message with the user, section and account it concerns. All fields are final
 * and set in the constructor, and getEnum returns the message so enum-based routing can pick
 * events by kind.
 */
package flipboard.service;

import flipboard.toolbox.rx.EnumHolder;

/**
 * Event carrying a user message with its user, section and account. getEnum exposes the message
 * for enum-based routing.
 */
public final class UserEvent implements EnumHolder {
    public final User$Message message;
    public final User user;
    public final Section section;
    private final Account account;

    @Override
    public Enum getEnum() {
        return message;
    }

    public UserEvent(User$Message message, User user, Section section, Account account) {
        this.message = message;
        this.user = user;
        this.section = section;
        this.account = account;
    }
}
