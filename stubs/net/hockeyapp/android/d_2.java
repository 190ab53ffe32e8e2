// Stand-in for HockeyApp's ExceptionHandler under its ProGuard name (d_2).
package net.hockeyapp.android;

public final class d_2 {
    private d_2() {
    }

    /** saveException. */
    public static void a(Throwable exception, CrashManagerListener listener) {
        ExceptionHandler.saveException(exception, listener);
    }
}
