// Stand-in for HockeyApp's CrashManagerListener: what a crash report says about the user and the
// app, and what happens to saved reports. Reports stay on the device (see ExceptionHandler).
package net.hockeyapp.android;

public abstract class CrashManagerListener {
    /** The user id written into a report (getUserID). */
    public String b() {
        return null;
    }

    /** The description written into a report (getDescription). */
    public String c() {
        return null;
    }

    /** Saved reports were found (onCrashesFound); true would send them without asking. */
    public boolean d() {
        return false;
    }

    /** Saved reports were sent (onCrashesSent). */
    public void e() {
    }

    /** Saved reports were not sent (onCrashesNotSent). */
    public void f() {
    }
}
