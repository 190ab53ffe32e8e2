package flipboard.gui.dialog;

import android.support.v4.app.l;

/**
 * Callbacks for FlipboardDialogFragments.
 * @see FlipboardDialogFragment#callback
 */
public interface DialogCallbacks {
    void onPositive(l fragment);

    void onNegative(l fragment);

    void onNeutral(l fragment);

    void onItemClick(l fragment, int position);

    void onCancel(l fragment);

    void onDismiss(l fragment);
}
