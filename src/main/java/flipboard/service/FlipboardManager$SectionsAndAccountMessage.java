/*
 * Plain constants with no fields, so any detail must travel beside them, as the data argument does
 * in FlipboardManager$6.
 */
package flipboard.service;

/**
 * Messages sent to the listeners of FlipboardManager's sections and accounts.
 */
public enum FlipboardManager$SectionsAndAccountMessage {
    RESET_SECTIONS,
    SOME_SECTIONS_NEED_UPDATING,
    FLIPBOARD_ACCOUNT_CREATED,
    FLIPBOARD_ACCOUNT_UPDATED,
    TOC_SECTIONS_CREATED
}
