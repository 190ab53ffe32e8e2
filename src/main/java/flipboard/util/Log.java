/*
 * Named loggers write formatted messages to the Android log, and a replacement default
 * uncaught-exception handler reports crashes. getLog creates each named logger once, disabled, and
 * caches it in a static map. The level methods (warn, error, info and their aliases) do nothing
 * while the logger is disabled; otherwise they pass to log, which adds a prefix and hands the text
 * to writeChunked. The static handler logs the crash, caches a crash usage event, records it in
 * the stats and then passes control to the handler that was installed before.
 */
package flipboard.util;

import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.usage.UsageLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class Log {
    /**
     * Cache of loggers created by getLog, keyed by name and guarded by the Log class lock; it is
     * declared first so it exists before mainLog is built.
     */
    static final Map<String, Log> loggers = new android.support.v4.util.ArrayMap<>();
    /**
     * Built directly rather than through getLog, so it is not in the map: getLog("main") creates a
     * separate instance that starts disabled.
     */
    public static final Log mainLog = new Log("main", true);
    public static final Log main = mainLog;
    public static final Log defaultLog = mainLog;

    final String name;
    public boolean enabled;

    /**
     * Returns the cached logger for the name, or creates it disabled and stores it, so repeated
     * calls with one name share one instance and its enabled flag.
     */
    public static synchronized Log getLog(String name) {
        Log log;
        synchronized (Log.class) {
            log = loggers.get(name);
            if (log == null) {
                log = new Log(name, false);
                loggers.put(name, log);
            }
        }
        return log;
    }

    /**
     * Copies the keys into a new sorted list, so callers may change the result without touching
     * the cache.
     */
    public static synchronized Collection<String> getLogNames() {
        List<String> logNames;
        synchronized (Log.class) {
            logNames = new ArrayList<String>(loggers.keySet());
            Collections.sort(logNames);
        }
        return logNames;
    }

    private Log(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    /**
     * Writes the "logging on/off" note only when the flag actually changes, and returns this so
     * calls can be chained.
     */
    public final Log setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            writeChunked(Log$Level.DEBUG, Format.format("%s: logging %s", this.name, enabled ? "on" : "off"));
        }
        return this;
    }

    /**
     * Formats the caller's message first, then wraps it in "[level:ordinal]". Loggers other than
     * "main" are also prefixed with their name, so a WARN from "net" becomes "net: [WARN:n] text",
     * where n is the level's ordinal.
     */
    public final synchronized void log(Log$Level level, String format, Object... args) {
        String message = Format.format(format, args);
        writeChunked(level, this.name.equals("main") ? Format.format("[%s:%d] %s", level, Integer.valueOf(level.ordinal()), message) : Format.format("%s: [%s:%d] %s", this.name, level, Integer.valueOf(level.ordinal()), message));
    }

    // Writes the text in pieces of at most 2048 characters; levels other than INFO, WARN and ERROR are not written.
    private static void writeChunked(Log$Level level, String text) {
        int len = text.length();
        int offset = 0;
        while (offset < len) {
            // A 5000-character text is written as pieces of 2048, 2048 and 904 characters; an
            // empty text writes nothing.
            int chunkSize = Math.min(len - offset, 2048);
            String substring = text.substring(offset, offset + chunkSize);
            switch (level) {
                case INFO:
                    android.util.Log.i("flip", substring);
                    break;
                case WARN:
                    android.util.Log.w("flip", substring);
                    break;
                case ERROR:
                    android.util.Log.e("flip", substring);
                    break;
            }
            offset += chunkSize;
        }
    }

    /**
     * Static initializers run in textual order, so this captures the handler that was installed
     * before the static block below replaces it.
     */
    static final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    static {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public final void uncaughtException(Thread thread, Throwable ex) {
                // The crash event carries the last section, item, source URL and screen from the
                // shared crash info, plus the exception class name and the thread name.
                Log.mainLog.error("%-E", ex);
                UsageLogger.getInstance().addToCache(Collections.singletonList(UsageEvent.create(UsageEvent$EventAction.crash_report, UsageEvent$EventCategory.general).set(UsageEvent$CommonEventData.section_id, FlipboardManager.sharedInstance.crashInfo.lastSectionId).set(UsageEvent$CommonEventData.item_id, FlipboardManager.sharedInstance.crashInfo.lastItemId).set(UsageEvent$CommonEventData.url, FlipboardManager.sharedInstance.crashInfo.lastItemSourceUrl).set(UsageEvent$CommonEventData.nav_from, FlipboardManager.sharedInstance.crashInfo.lastEnteredScreen).set(UsageEvent$CommonEventData.type, ex.getClass().getName()).set(UsageEvent$CommonEventData.target_id, thread.getName())));
                // The crash event is cached and the crash recorded in the stats before the
                // one-second sleep. The pause gives asynchronous writers time to finish before the
                // previous handler usually ends the process.
                HappyUserStats.recordCrash();
                // An interrupted sleep is ignored, so the previous handler is still called.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                Log.defaultHandler.uncaughtException(thread, ex);
            }
        });
    }

    /**
     * Each overload checks enabled before calling log, so a disabled logger skips the formatting
     * work entirely.
     */
    public final void warn(String format) {
        if (this.enabled) {
            log(Log$Level.WARN, format, new Object[0]);
        }
    }

    public final void warn(String format, Object arg) {
        if (this.enabled) {
            log(Log$Level.WARN, format, arg);
        }
    }

    public final void warn(String format, Object arg1, Object arg2) {
        if (this.enabled) {
            log(Log$Level.WARN, format, arg1, arg2);
        }
    }

    public final void warn(String format, Object arg1, Object arg2, Object arg3) {
        if (this.enabled) {
            log(Log$Level.WARN, format, arg1, arg2, arg3);
        }
    }

    public final void warn(String format, Object... args) {
        if (this.enabled) {
            log(Log$Level.WARN, format, args);
        }
    }

    public final void error(String format) {
        if (this.enabled) {
            log(Log$Level.ERROR, format, new Object[0]);
        }
    }

    public final void error(String format, Object arg) {
        if (this.enabled) {
            log(Log$Level.ERROR, format, arg);
        }
    }

    public final void error(String format, Object arg1, Object arg2) {
        if (this.enabled) {
            log(Log$Level.ERROR, format, arg1, arg2);
        }
    }

    public final void error(String format, Object... args) {
        if (this.enabled) {
            log(Log$Level.ERROR, format, args);
        }
    }

    public final void e(String format, Object... args) {
        if (this.enabled) {
            log(Log$Level.ERROR, format, args);
        }
    }

    public final void w(String format, Object... args) {
        if (this.enabled) {
            log(Log$Level.WARN, format, args);
        }
    }

    public final void warning(String format, Object... args) {
        if (this.enabled) {
            log(Log$Level.WARN, format, args);
        }
    }

    public final void warnFormat(String format, Object... args) {
        if (this.enabled) {
            log(Log$Level.WARN, format, args);
        }
    }

    public final void info(String format, Object... args) {
        if (this.enabled) {
            log(Log$Level.INFO, format, args);
        }
    }

    /**
     * Writes the message as it is, at INFO.
     */
    public final void log(String message) {
        if (this.enabled) {
            // Passing the text as an argument to "%s" keeps any percent signs in it from being
            // read as format specifiers.
            log(Log$Level.INFO, "%s", message);
        }
    }

    /**
     * Same prefix and 2048-character chunking as an instance logger, but under its own tag, with
     * no name prefix and no enabled check.
     */
    public static void logApi(Log$Level level, String format, Object... args) {
        String message = Format.format(format, args);
        String formatMessage = Format.format("[%s:%d] %s", level, Integer.valueOf(level.ordinal()), message);
        int len = formatMessage.length();
        int offset = 0;
        while (offset < len) {
            int chunkSize = Math.min(len - offset, 2048);
            String substring = formatMessage.substring(offset, offset + chunkSize);
            switch (level) {
                case INFO:
                    android.util.Log.i("flipapi", substring);
                    break;
                case WARN:
                    android.util.Log.w("flipapi", substring);
                    break;
                case ERROR:
                    android.util.Log.e("flipapi", substring);
                    break;
            }
            offset += chunkSize;
        }
    }

    // Keeps only the last characters of the secret visible.
    public static String maskSecret(int chars, String secret) {
        // With chars 4, "abcdefgh" gives "****efgh", "abc" gives "*abc" and null gives "n/a".
        String str;
        if (secret == null) {
            return "n/a";
        }
        if (secret.length() > chars) {
            str = secret.substring(secret.length() - chars, secret.length());
        } else {
            str = secret;
        }
        if (secret.length() <= chars) {
            return "*" + str;
        }
        return "****" + str;
    }
}
