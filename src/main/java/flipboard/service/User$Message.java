/*
 * Kinds of change a user reports: sync progress, changes to sections, follows, magazines, muted
 * authors and accounts, and unread notifications.
 */
package flipboard.service;

/**
 * Messages a User sends to its observers and on its message bus.
 */
public enum User$Message {
    SYNC_STARTED,
    SYNC_SUCCEEDED,
    SYNC_FAILED,
    SECTIONS_CHANGED,
    SECTION_ADDED,
    SECTION_REMOVED,
    FOLLOWING_CHANGED,
    MAGAZINES_CHANGED,
    MUTED_AUTHORS_CHANGED,
    ACCOUNT_ADDED,
    ACCOUNT_REMOVED,
    UNREAD_NOTIFICATIONS_UPDATED
}
