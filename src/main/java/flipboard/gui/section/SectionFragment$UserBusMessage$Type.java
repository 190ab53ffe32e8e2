/*
 * Tags a user bus message with which of two user actions happened.
 */
package flipboard.gui.section;

/**
 * What a user bus message reports: an item was hidden, or a source was muted.
 */
public enum SectionFragment$UserBusMessage$Type {
    ITEM_HIDDEN, SOURCE_MUTED
}
