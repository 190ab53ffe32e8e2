/*
 * Plays the entry animation of a PulseHintView through its package-private fields. A view already
 * marked removed is skipped. Otherwise the view is marked shown, the pulse fades in at the hint's
 * opacity unless hidePulse is set, and the text container slides in from the side given by
 * onLeftSide, mirrored when Arabic layout is supported. A background tint comes last: a fixed
 * translucent colour for modal hints, otherwise one derived from backgroundOpacity.
 */
package flipboard.gui.hints;

import android.graphics.Color;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.util.FlipboardUtil;

/** Animates the hint in: fades in the pulse and slides in the texts. */
public final class PulseHintView$1 implements Runnable {
    final PulseHintView hintView;

    public PulseHintView$1(PulseHintView hintView) {
        this.hintView = hintView;
    }

    @Override
    public final void run() {
        // ignore if already removed
        if (!hintView.removed) {
            // Clearing this flag changes touch handling, so a tap no longer dismisses the hint
            // immediately.
            hintView.notYetShown = false;
            if (!hintView.hint.hidePulse) {
                AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setDuration(550);
                // Fill-before applies the starting alpha of 0 before the animation begins, so the
                // pulse does not flash at full opacity.
                fadeIn.setFillBefore(true);
                hintView.pulseView.startAnimation(fadeIn);

                FlipboardManager.sharedInstance.postDelayedWithDelayFirst(fadeIn.getDuration(), new Runnable() {
                    @Override
                    public void run() {
                        // ignore uninitialized or already removed
                        if (hintView.anchorView != null && hintView.anchorView.getParent() != null) {
                        }
                    }
                });

                hintView.pulseView.setVisibility(View.VISIBLE);
                // Opacity is a 0 to 1 fraction scaled to drawable alpha; for example 0.5 gives
                // (int) 127.5 = 127.
                hintView.pulseView.getBackground().setAlpha((int) (hintView.hint.pulseOpacity * 255));
            }

            Animation slideIn;
            // The side choice is inverted here so the slide direction follows the mirrored layout.
            if (FlipboardUtil.isArabicLayoutSupported()) {
                slideIn = AnimationUtils.loadAnimation(hintView.activity, !hintView.onLeftSide ?
                        R.anim.slide_in_from_start :
                        R.anim.slide_in_from_end);
            } else {
                slideIn = AnimationUtils.loadAnimation(hintView.activity, hintView.onLeftSide ?
                        R.anim.slide_in_from_start :
                        R.anim.slide_in_from_end);
            }
            slideIn.setDuration(550);
            slideIn.setFillBefore(true);
            hintView.textContainer.startAnimation(slideIn);
            hintView.textContainer.setVisibility(View.VISIBLE);

            // Modal takes precedence; a non-modal hint with backgroundOpacity 0 or less keeps its
            // current background.
            if (hintView.hint.modal) {
                hintView.setBackgroundColor(hintView.getResources().getColor(R.color.translucent_black_60));
            } else if (hintView.hint.backgroundOpacity > 0) {
                // For example, backgroundOpacity 0.4 gives alpha 102 over pure black.
                hintView.setBackgroundColor(Color.argb((int) (hintView.hint.backgroundOpacity * 255), 0, 0, 0));
            }
        }
    }
}
