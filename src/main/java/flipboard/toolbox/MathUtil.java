package flipboard.toolbox;

/**
 * Number helpers.
 */
public final class MathUtil {
    private MathUtil() {
    }

    /**
     * The value kept within min and max.
     */
    public static float clamp(float value, float min, float max) {
        // Example: with 0 and 1, 1.4 gives 1 and -0.2 gives 0.
        return value < min ? min : (value > max ? max : value);
    }
}
