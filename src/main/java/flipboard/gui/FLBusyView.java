/*
 * Keeps its own determinate flag and a 0 to 10000 drawable level alongside ProgressBar's state.
 * setProgress turns progress into that level. onDraw either lets ProgressBar draw the spinner, or
 * lazily makes a DeterminateBusyDrawable, fits it inside the padding and draws it at the level.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A spinner that can also show how far a download got: while determinate it draws a pie filled
 * to the progress (DeterminateBusyDrawable) instead of spinning.
 */
public class FLBusyView extends ProgressBar {
    private DeterminateBusyDrawable progressDrawable;
    private boolean showsProgress;
    private int level;

    public FLBusyView(Context context) {
        super(context);
    }

    public FLBusyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * defStyle is a style resource, such as android.R.style.Widget_Holo_Light_ProgressBar_Large.
     */
    public FLBusyView(Context context, AttributeSet attrs, int defStyle) {
        // Passes 0 as defStyleAttr, so only the given style resource supplies the defaults.
        super(context, attrs, 0, defStyle);
    }

    @Override
    public synchronized void setIndeterminate(boolean indeterminate) {
        super.setIndeterminate(indeterminate);
        // Spinner styles stay indeterminate in ProgressBar itself, so the mode is kept here too.
        showsProgress = !indeterminate;
        invalidate();
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Scales the clamped progress to the 0 to 10000 Drawable level range, and the long product
        // keeps a large max from overflowing. For example, max 100 and progress 37 give 3700,
        // progress 150 clamps to 100 and gives 10000, and max 0 gives 0.
        level = getMax() > 0 ? (int) (10000L * Math.max(0, Math.min(progress, getMax())) / getMax()) : 0;
        invalidate();
    }

    /**
     * The fraction done, from 0 to 1.
     */
    public void setProgressPercent(float fraction) {
        // Rounds to the nearest step of max: 0.456 with max 100 gives 46. Fractions outside 0 to 1
        // are clamped when the level is worked out.
        setProgress(Math.round(fraction * getMax()));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (!showsProgress) {
            super.onDraw(canvas);
            return;
        }
        if (progressDrawable == null) {
            // The drawable is made on the first determinate draw and then reused.
            progressDrawable = new DeterminateBusyDrawable(this);
        }
        // Bounds are set on every draw, so changes in size and padding are picked up.
        progressDrawable.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        progressDrawable.setLevel(level);
        progressDrawable.draw(canvas);
    }
}
