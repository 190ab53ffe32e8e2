/*
 * Load-more indicator placed toward the negative-y corner of the page. As the flip angle drops
 * below flipThreshold it switches to the release prompt and aims its icon at 180 degrees. Crossing
 * back restores the original label and 0 degrees.
 */
package flipboard.gui.flipping;

import flipboard.app.R;

public final class LoadMoreIndicator extends PullIndicator {
    public static float flipThreshold = 2.1415927f;

    public LoadMoreIndicator(FlipView pager, FlipRenderer renderer) {
        super(pager, renderer);
        this.setText(pager.getContext().getString(R.string.flip_up_to_load_more));
    }

    @Override
    protected final void updateTextureBuffers() {
        super.updateTextureBuffers();
        // The icon centre sits one spacing plus half its size inside the edge. With height 800,
        // spacing 10 and contentHeight 40, offsetY2 = -400 + 10 + 20 = -390.
        this.offsetY2 = this.height / -2.0f + this.spacing + this.contentHeight / 2.0f;
        this.offsetX2 = this.sideLength / -2 + this.spacing + this.contentWidth / 2.0f;
    }

    @Override
    protected final void onAngleChanged(float newAngle) {
        super.onAngleChanged(newAngle);
        if (this.enabled) {
            // The threshold is about π − 1. Because targetRotation changes only when the angle
            // crosses it, the label is rebuilt and the timer reset once per crossing, not on every
            // angle update.
            if (newAngle < flipThreshold) {
                if (this.targetRotation != 180.0f) {
                    this.targetRotation = 180.0f;
                    this.setText(pageList.surfaceView.getContext().getString(R.string.release_to_load_more));
                    this.lastUpdateMillis = System.currentTimeMillis();
                }
            } else if (this.targetRotation != 0.0f) {
                this.targetRotation = 0.0f;
                this.setText(pageList.surfaceView.getContext().getString(R.string.flip_up_to_load_more));
                this.lastUpdateMillis = System.currentTimeMillis();
            }
        }
    }
}
