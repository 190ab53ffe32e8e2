// Stand-in for HockeyApp's CrashManagerListener: what a crash report says about the user and the
// app, and what happens to saved reports. Reports stay on the device (see ExceptionHandler).
package net.hockeyapp.android;

public abstract class CrashManagerListener {
    /** The user id written into a report. */
    public String getUserID() {
        return null;
    }

    /** The description written into a report. */
    public String getDescription() {
        return null;
    }

    /** Saved reports were found; true would send them without asking. */
    public boolean onCrashesFound() {
        return false;
    }

    /** Saved reports were sent. */
    public void onCrashesSent() {
    }

    /** Saved reports were not sent. */
    public void onCrashesNotSent() {
    }
}
