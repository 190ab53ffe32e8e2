/*
 * Refresh indicator placed toward the positive-y corner of the page. setAngle aims the icon at 180
 * degrees with the release prompt once the angle exceeds refreshThreshold, and goes back to 0
 * degrees and the original label otherwise.
 */
package flipboard.gui.flipping;

import flipboard.app.R;

public final class RefreshIndicator extends PullIndicator {
    public static float refreshThreshold = 1.0f;

    public RefreshIndicator(FlipView pager, FlipRenderer renderer) {
        super(pager, renderer);
        this.setText(pager.getContext().getString(R.string.flip_down_to_refresh));
    }

    @Override
    protected final void updateTextureBuffers() {
        super.updateTextureBuffers();
        // This mirrors the load-more placement vertically. With height 800, spacing 10 and
        // contentHeight 40, offsetY2 = 400 - 10 - 20 = 370.
        this.offsetY2 = this.height / 2.0f - this.spacing - this.contentHeight / 2.0f;
        this.offsetX2 = this.sideLength / -2 + this.spacing + this.contentWidth / 2.0f;
    }

    @Override
    public final void setAngle(float newAngle) {
        super.setAngle(newAngle);
        // Unlike LoadMoreIndicator, this checks no enabled flag and reacts to angles above the
        // threshold. The label changes only when the target actually flips.
        if (newAngle > refreshThreshold) {
            if (this.targetRotation != 180.0f) {
                this.targetRotation = 180.0f;
                this.setText(pageList.surfaceView.getContext().getString(R.string.release_to_refresh));
                this.lastUpdateMillis = System.currentTimeMillis();
            }
        } else if (this.targetRotation != 0.0f) {
            this.targetRotation = 0.0f;
            this.setText(pageList.surfaceView.getContext().getString(R.string.flip_down_to_refresh));
            this.lastUpdateMillis = System.currentTimeMillis();
        }
    }
}
