// Stand-in for nispok Snackbar's SwipeDismissTouchListener.DismissCallbacks (ProGuard name a.d),
// which the swipe listener a.c reports to.
package com.nispok.snackbar.a;

import android.view.View;

public interface d {
    /** A swipe started (true) or ended (false): the snackbar's timer pauses meanwhile. */
    void a(boolean paused);

    /** The view was swiped away. */
    void a(View view);
}
