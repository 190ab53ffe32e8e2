/*
 * Counts started activities in one shared instance and tells observers when the count drops to
 * zero. The count is changed under the instance lock, and observers are notified after that lock
 * is released.
 */
package flipboard.toolbox;

import android.app.Activity;

/**
 * Tells whether the app is in the foreground: the manager counts each started activity here and
 * sends FOREGROUNDED for the first; the last one stopped sends BACKGROUNDED.
 */
public final class AppStateHelper extends Dispatcher<AppStateHelper, AppStateHelper$Message, Activity> {
    private static final AppStateHelper instance = new AppStateHelper();

    public int startedActivityCount;

    public static AppStateHelper getInstance() {
        return instance;
    }

    private AppStateHelper() {
    }

    public void onActivityStopped(Activity activity) {
        boolean backgrounded;
        synchronized (this) {
            // The count never goes below zero, so an extra stop leaves it at 0.
            if (startedActivityCount > 0) {
                startedActivityCount--;
            }
            backgrounded = startedActivityCount == 0;
        }
        // Notifying after the synchronized block keeps the lock free while the observers run.
        if (backgrounded) {
            notifyObservers(AppStateHelper$Message.BACKGROUNDED, activity);
        }
    }

    public boolean isForeground() {
        return startedActivityCount > 0;
    }

    public boolean isInBackground() {
        return !isForeground();
    }
}
