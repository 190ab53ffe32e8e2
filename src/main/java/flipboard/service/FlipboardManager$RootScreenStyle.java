/*
 * A closed set of two layouts, so a switch on it needs only these cases.
 */
package flipboard.service;

/**
 * How the root screen is laid out: tabs or a table of contents.
 */
public enum FlipboardManager$RootScreenStyle {
    TAB,
    TOC
}
