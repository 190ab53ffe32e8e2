/*
 * Second step of HideViewRunnable: posted after the fade-out duration, it sets the faded view to
 * GONE so it no longer takes layout space.
 */
package flipboard.gui.item;

import android.view.View;

final class SetViewGoneRunnable implements Runnable {
    final HideViewRunnable owner;

    SetViewGoneRunnable(HideViewRunnable owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        this.owner.view.setVisibility(View.GONE);
    }
}
