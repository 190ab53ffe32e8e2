/*
 * Callback for a tap on an action, through onActionClicked.
 */
package com.nispok.snackbar.listeners;

public interface ActionClickListener {
    public void onActionClicked();
}
