/*
 * Single-method callback that the flip controller invokes when one of its flows hands off.
 */
package flipboard.gui;

public interface DoneCallback {
    void onComplete();
}
