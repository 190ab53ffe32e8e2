package flipboard.gui.hints;

import android.view.ViewGroup;

/**
 * Starts the animated dismissal of a PulseHintView only while it is still attached, setting
 * dismissing first so touches are ignored during the fade.
 */
public final class PulseHintView$2 implements Runnable {
    final PulseHintView hintView;

    public PulseHintView$2(PulseHintView hintView) {
        this.hintView = hintView;
    }

    @Override
    public final void run() {
        // only animate out while still attached
        if ((ViewGroup) hintView.getParent() != null) {
            hintView.dismissing = true;
            hintView.animateOut();
        }
    }
}
