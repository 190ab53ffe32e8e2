/*
 * One-method callback interface: implementers run onAction, which takes no arguments and returns
 * nothing.
 */
package flipboard.activities;

public interface ActionCallback {
    void onAction();
}
