/*
 * Maps animation progress to a one-bounce curve: it rises quadratically to 1 at 0.7, dips, then
 * returns to 1 at the end.
 */
package flipboard.gui.flipping;

import android.view.animation.Interpolator;

public final class BounceInterpolator implements Interpolator {
    private final float splitPoint;
    private final float tail;

    public BounceInterpolator() {
        this.splitPoint = 0.7f;
        this.tail = (1.0f - this.splitPoint) / 2.0f;
    }

    @Override
    public final float getInterpolation(float input) {
        float result;
        if (input < 0.7) {
            float normalized = input / this.splitPoint;
            result = normalized * normalized;
        } else {
            // This is a parabola centred at 0.85 with tail 0.15, so 0.7 and 1.0 both give 1.0, and
            // 0.85 gives the low point 0.85.
            result = (float) (1.0f - this.tail + Math.pow(input - 1.0f + tail, 2.0) * (1.0f / this.tail));
        }
        return result;
    }
}
