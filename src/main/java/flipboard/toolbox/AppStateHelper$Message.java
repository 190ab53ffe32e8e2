/*
 * Two app state changes, sent by AppStateHelper.
 */
package flipboard.toolbox;

public enum AppStateHelper$Message {
    FOREGROUNDED,
    BACKGROUNDED
}
