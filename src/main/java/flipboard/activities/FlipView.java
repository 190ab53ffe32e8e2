/*
 * Formats play times and maps progress-bar values to positions for the audio player; both helpers
 * are static and the class cannot be instantiated.
 */
package flipboard.activities;

import java.util.Locale;

/**
 * Time helpers of the audio player's progress bar, whose progress runs from 0 to 100.
 */
final class FlipView {
    private FlipView() {
    }

    /**
     * "m:ss", or "h:mm:ss" from an hour on; for example 754000 ms gives "12:34".
     */
    static String formatTime(long millis) {
        // Negative times clamp to zero, so -5000 ms gives "0:00".
        long seconds = Math.max(0, millis / 1000);
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The play position in milliseconds that a progress of 0 to 100 stands for.
     */
    static int progressToPosition(int progress, int duration) {
        // The product is taken in long so long durations don't overflow int: 30,000,000 ms at
        // progress 100 is 3,000,000,000 before dividing. Progress 50 on 600,000 ms gives 300,000.
        return (int) ((long) duration * progress / 100);
    }
}
