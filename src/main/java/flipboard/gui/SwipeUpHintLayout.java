/*
 * An overlay that plays a hint animation on its container: the container scales and fades in, then
 * slides a screen height away and fades out, and the sequence repeats. The loop ends after the
 * third run, or after the run during which the view is touched; it then calls the stop listener
 * and removes itself from its parent. Tablets slide horizontally, phones vertically.
 */
package flipboard.gui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.toolbox.ViewUtil;

public class SwipeUpHintLayout extends FrameLayout {
    /**
     * isInEditMode short-circuits, so the application instance is not read in the layout editor.
     */
    final boolean horizontal = !isInEditMode() && FlipboardApplication.instance.tablet;
    /**
     * Read once at construction; the slide uses the screen height even when it is horizontal.
     */
    private final int slideDistance = ViewUtil.getScreenHeight(getContext());
    @Bind(R.id.swipe_up_hint_container)
    FrameLayout container;

    int loopCount = 0;
    boolean touched = false;
    OnStopListener stopListener = null;

    public SwipeUpHintLayout(Context context) {
        super(context);
    }

    public SwipeUpHintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeUpHintLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SwipeUpHintLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        // One run takes a 600 ms loop delay, an 800 ms scale from 1.3 to 1 with fade-in, a 100 ms
        // delay, then a 600 ms slide and fade-out, about 2100 ms in total.
        final AnimatorSet inAnim = new AnimatorSet();
        inAnim.setDuration(800L);
        inAnim.setInterpolator(new AccelerateInterpolator());
        inAnim.addListener(new AnimatorListenerAdapter() {
            // Resets the offset left by the previous run's out animation, so each run starts in
            // place.
            public void onAnimationStart(Animator animator) {
                if (horizontal) {
                    container.setTranslationX(0f);
                } else {
                    container.setTranslationY(0f);
                }
            }
        });
        inAnim.playTogether(
                ObjectAnimator.ofFloat(container, View.SCALE_X, new float[]{1.3F, 1.0F}),
                ObjectAnimator.ofFloat(container, View.SCALE_Y, new float[]{1.3F, 1.0F}),
                ObjectAnimator.ofFloat(this.container, View.ALPHA, new float[]{0.0F, 1.0F}));

        final AnimatorSet outAnim = new AnimatorSet();
        outAnim.setDuration(600L);
        outAnim.setStartDelay(100L);
        outAnim.setInterpolator(new LinearInterpolator());
        // The alpha animator has a single value, so it fades from the current alpha to 0.
        outAnim.playTogether(
                ObjectAnimator.ofFloat(container, horizontal ? View.TRANSLATION_X : View.TRANSLATION_Y, new float[]{0f, -slideDistance}),
                ObjectAnimator.ofFloat(container, View.ALPHA, new float[]{0.0F}));

        final AnimatorSet loopSet = new AnimatorSet();
        loopSet.setStartDelay(600L);
        loopSet.addListener(new AnimatorListenerAdapter() {
            // Trace: run 1 ends with loopCount 0, which becomes 1, and the loop restarts; run 2
            // makes it 2 and restarts; run 3 sees 2, sets touched and stops.
            public void onAnimationEnd(Animator animator) {
                // stop after the third run
                if (loopCount == 2) {
                    touched = true;
                }

                if (touched) {
                    if (stopListener != null) {
                        stopListener.onAction();
                    }
                    removeFromParent();
                } else {
                    loopCount++;
                    loopSet.start();
                }
            }
        });
        // The out animation starts only after the in animation ends.
        loopSet.playSequentially(new ArrayList<Animator>() {
            {
                add(inAnim);
                add(outAnim);
            }
        });
        loopSet.start();
    }

    /**
     * Does nothing when the view has no parent, for example after it has already been removed.
     */
    public final void removeFromParent() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    public void setOnStopListener(OnStopListener stopListener) {
        this.stopListener = stopListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only recorded here; the loop checks it when the current run ends.
        touched = true;
        return super.onTouchEvent(event);
    }
}
