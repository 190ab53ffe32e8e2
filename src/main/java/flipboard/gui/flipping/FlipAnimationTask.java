/*
 * Drives an automatic page turn started by startAutoFlip. The shared timer runs it every 10 ms,
 * and each run sets the page angle from the elapsed time. Once interval ms have passed, it rests
 * the page at PI and reports the finished flip to the container.
 */
package flipboard.gui.flipping;

final class FlipAnimationTask extends FlipTask {
    final float initialVelocity;
    final int interval;
    final SinglePage page;
    final FlipContainer container;
    private final float start;
    private final float step;
    private long startTime = System.currentTimeMillis();
    private float position;

    FlipAnimationTask(FlipContainer flipContainer, float initialVelocity, int interval, SinglePage singlePage) {
        super(flipContainer);
        this.container = flipContainer;
        this.initialVelocity = initialVelocity;
        this.interval = interval;
        this.page = singlePage;
        this.start = (float) (Math.sqrt(4.0f * initialVelocity) / -2.0d);
        this.step = this.start * -2.0f / interval;
    }

    @Override
    public final void run() {
        if (this.cancelled) {
            cancel();
        } else {
            long elapsed = System.currentTimeMillis() - this.startTime;
            this.position = this.start + elapsed * this.step;
            // position runs from -sqrt(v) to +sqrt(v) over the interval, so v - position² climbs
            // from 0 to v at the midpoint and falls back to 0; dividing by 57.29578 turns those
            // degrees into radians. Example: v = 100 starts at -10, and halfway position is 0,
            // giving PI - 1.745.
            float angle = (float) (Math.PI - (-1.0 * Math.pow(this.position, 2.0) + this.initialVelocity) / 57.295780181884766d);
            this.page.setAngle(angle);
            if (elapsed > this.interval && !this.cancelled) {
                cancel();
                this.container.onBackPressedComplete();
                this.page.setAngle((float) Math.PI);
                this.page.vertical = false;
                this.page.flipping = false;
                this.container.onFlipFinished(this.page);
            }
        }
    }
}
