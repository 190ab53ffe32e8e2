/*
 * Posted by onActivityResult after account creation succeeds; it starts building the user's
 * Flipboard.
 */
package flipboard.activities;

final class FirstRunActivity$5 implements Runnable {
    final FirstRunActivity activity;

    FirstRunActivity$5(FirstRunActivity firstRunActivity) {
        activity = firstRunActivity;
    }

    @Override
    public final void run() {
        activity.beginBuildingFlipboard();
    }
}
