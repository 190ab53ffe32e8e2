package flipboard.gui.flipping;

/**
 * Timing and frame counters of a flip animation.
 */
final class FlipState {

    /**
     * Tracks a flip animation's running flag and its frame, time and index ranges.
     */
    boolean running;

    final FlipContainer owner;

    int startFrame;

    int endFrame;

    long startTime;

    long endTime;

    int frameCount;

    int startIndex;

    int endIndex;

    int stepIndex;

    FlipState(FlipContainer owner) {
        this.owner = owner;
    }
}
