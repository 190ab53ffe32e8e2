// Stand-in for HockeyApp's ExceptionHandler: saveException writes a crash report, with the
// listener's user id and description, to a file on the device instead of sending it.
package net.hockeyapp.android;

import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.UUID;

public final class ExceptionHandler {
    private static volatile File reportDir;

    private ExceptionHandler() {
    }

    /** Where reports go; CrashManager sets it to the app's files, until then the temporary directory. */
    static File reportDir() {
        File dir = reportDir;
        return dir != null ? dir : new File(System.getProperty("java.io.tmpdir"), "crash-reports");
    }

    static void setReportDir(File dir) {
        reportDir = dir;
    }

    /** Writes the report; returns the file, or null if it could not be written. */
    public static File saveException(Throwable exception, CrashManagerListener listener) {
        StringWriter text = new StringWriter();
        PrintWriter out = new PrintWriter(text);
        out.println("Android: " + Build.VERSION.RELEASE);
        out.println("Manufacturer: " + Build.MANUFACTURER);
        out.println("Model: " + Build.MODEL);
        out.println("Date: " + new Date());
        if (listener != null) {
            out.println("User: " + describe(listener, true));
            out.println("Description: " + describe(listener, false));
        }
        out.println();
        exception.printStackTrace(out);
        out.flush();

        File dir = reportDir();
        File file = new File(dir, UUID.randomUUID() + ".stacktrace");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        try {
            FileWriter writer = new FileWriter(file);
            try {
                writer.write(text.toString());
            } finally {
                writer.close();
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    /** The listener's user id or description; a listener that fails is named in the report. */
    private static String describe(CrashManagerListener listener, boolean user) {
        try {
            return user ? listener.getUserID() : listener.getDescription();
        } catch (RuntimeException e) {
            return "(unavailable: " + e + ")";
        }
    }
}
