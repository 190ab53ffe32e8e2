package flipboard.gui.dialog;

import android.support.v4.app.l;

import flipboard.toolbox.ToolboxBase;

/**
 * Passes each dialog callback on to a delegate, if one is set.
 * @see FlipboardDialogFragment#callback
 */
public abstract class ForwardingDialogCallbacks extends ToolboxBase implements DialogCallbacks {
    DialogCallbacks delegate = null;

    @Override
    public void onPositive(l fragment) {
        if (delegate != null) {
            delegate.onPositive(fragment);
        }
    }

    @Override
    public void onNegative(l fragment) {
        if (delegate != null) {
            delegate.onNegative(fragment);
        }
    }

    @Override
    public void onNeutral(l fragment) {
        if (delegate != null) {
            delegate.onNeutral(fragment);
        }
    }

    @Override
    public void onItemClick(l fragment, int position) {
        if (delegate != null) {
            delegate.onItemClick(fragment, position);
        }
    }

    @Override
    public void onCancel(l fragment) {
        if (delegate != null) {
            delegate.onCancel(fragment);
        }
    }

    @Override
    public void onDismiss(l fragment) {
        if (delegate != null) {
            delegate.onDismiss(fragment);
        }
    }
}
