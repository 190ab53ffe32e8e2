/*
 * Names the kinds of section messages and marks the one that closes an update with a per-constant
 * flag set in the constructor.
 */
package flipboard.service;

/**
 * What a section tells its observers: loading started or stopped (IN_PROGRESS, with a Boolean),
 * an update ended (END_UPDATE, with its summary), a load failed (EXCEPTION), the service needs a
 * new sign-in (RELOGIN, with the service), a new cover or TOC item, new sidebar data, changed
 * contributors, and a contributor invite (ACCEPT_INVITE, with the invite).
 */
public enum Section$Message {
    /**
     * Only END_UPDATE passes true; every other constant goes through the no-argument constructor
     * and gets false.
     */
    IN_PROGRESS, END_UPDATE(true), EXCEPTION, RELOGIN, NEW_TOC_ITEM, NEW_COVER_ITEM, NEW_SIDEBAR_DATA, CONTRIBUTORS_CHANGED, ACCEPT_INVITE;

    /**
     * True for the message that closes an update. Every update ends with END_UPDATE, after an
     * EXCEPTION or RELOGIN too.
     */
    public final boolean isEndMessage;

    Section$Message() {
        this(false);
    }

    Section$Message(boolean isEndMessage) {
        this.isEndMessage = isEndMessage;
    }
}
