/*
 * Lists the three kinds of change an item can go through: inserted, updated or deleted.
 */
package flipboard.flipchat;

public enum Change$Type {
    INSERT,
    UPDATE,
    DELETE
}
