/*
 * Single callback, onSwipeToDismiss, for reacting to a swipe dismissal.
 */
package com.nispok.snackbar.listeners;

public interface ActionSwipeListener {
    void onSwipeToDismiss();
}
