/*
 * The three kinds of input the search bar can receive.
 */
package flipboard.gui;

/**
 * The inputs FLSearchBar.handleInput acts on.
 */
enum FLSearchBar$Input {
    TEXT_CHANGED,
    SEARCH_RESULTS,
    ENTER_PRESSED
}
