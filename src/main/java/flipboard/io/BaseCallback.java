/*
 * Returns the logged requests of the shared NetworkManager as a new list sorted by start time, so
 * callers can change it freely without touching the log itself.
 */
package flipboard.io;

import flipboard.model.RequestLogEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Read access to the request log NetworkManager keeps in internal builds.
 */
public final class BaseCallback {
    private BaseCallback() {
    }

    /**
     * A snapshot of the logged requests, oldest first; empty when there is no log.
     */
    public static List<RequestLogEntry> getRequestLogEntries() {
        NetworkManager manager = NetworkManager.instance;
        List<RequestLogEntry> entries = new ArrayList<RequestLogEntry>();
        // The manager may not exist yet, and the log is null when logging is off; either case
        // gives an empty list rather than null.
        if (manager != null && manager.requestLog != null) {
            entries.addAll(manager.requestLog.values());
        }
        Collections.sort(entries, new Comparator<RequestLogEntry>() {
            @Override
            public int compare(RequestLogEntry a, RequestLogEntry b) {
                // A three-way comparison on startTimeUTC; entries that started at the same moment
                // compare equal, and their order then follows values().
                return a.startTimeUTC < b.startTimeUTC ? -1 : (a.startTimeUTC == b.startTimeUTC ? 0 : 1);
            }
        });
        return entries;
    }
}
