// Stand-in for HockeyApp's CrashManager. Creating it sends crash reports to
// the app's files directory (crash-reports/) and looks for earlier ones; with no server to send
// them to, they stay there and the listener hears that they were not sent.
package net.hockeyapp.android;

import android.content.Context;

import java.io.File;

public final class CrashManager {
    private final File reportDir;

    /**
     * HockeyApp instead uses static register calls taking an app identifier, not a constructor.
     */
    public CrashManager(Context context, CrashManagerListener listener) {
        reportDir = new File(context.getFilesDir(), "crash-reports");
        ExceptionHandler.setReportDir(reportDir);
        if (listener != null && savedReports().length > 0) {
            listener.onCrashesFound();
            listener.onCrashesNotSent();
        }
    }

    /** The saved reports. */
    public File[] savedReports() {
        File[] reports = reportDir.listFiles();
        return reports != null ? reports : new File[0];
    }
}
