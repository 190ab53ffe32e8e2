// Stand-in for HockeyApp's CrashManager (ProGuard name c_2). Creating it sends crash reports to
// the app's files directory (crash-reports/) and looks for earlier ones; with no server to send
// them to, they stay there and the listener hears that they were not sent.
package net.hockeyapp.android;

import android.content.Context;

import java.io.File;

public final class c_2 {
    private final File reportDir;

    public c_2(Context context, CrashManagerListener listener) {
        reportDir = new File(context.getFilesDir(), "crash-reports");
        ExceptionHandler.setReportDir(reportDir);
        if (listener != null && a().length > 0) {
            listener.d();
            listener.f();
        }
    }

    /** The saved reports. */
    public File[] a() {
        File[] reports = reportDir.listFiles();
        return reports != null ? reports : new File[0];
    }
}
