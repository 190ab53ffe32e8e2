// Stand-in for nispok Snackbar's SwipeDismissTouchListener.DismissCallbacks, which the swipe
// listener SwipeDismissTouchListener reports to.
package com.nispok.snackbar.listeners;

import android.view.View;

public interface DismissCallbacks {
    /** A swipe started (true) or ended (false): the snackbar's timer pauses meanwhile. */
    void pauseTimer(boolean paused);

    /** The view was swiped away. */
    void onDismiss(View view);
}
