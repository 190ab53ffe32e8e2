package flipboard.service;

/**
 * Messages the content drawer handler sends to the content guide screens.
 */
public enum ContentDrawerHandler$ContentDrawerHandlerMessage {
    /** The top-level folders changed; the data is the new list. */
    TOPLEVEL_INVALIDATED,
    /** A section list changed; the data is its SectionListResult. */
    SECTIONS_INVALIDATED,
    /** The user's sections were reset. */
    SECTIONS_RESET,
    /** A Flipboard account was signed in or created. */
    FLIPBOARD_ACCOUNT_LOGGED_IN
}
