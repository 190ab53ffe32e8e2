/*
 * Only two kinds of page exist: the cover and the category selector.
 */
package flipboard.gui.firstrun;

/**
 * The kind of first-run page showing, as sent in usage events.
 */
public enum FirstRunView$PageType {
    cover,
    category_selector
}
