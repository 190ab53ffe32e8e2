/*
 * Receives memory-usage messages and trims the download cache when arg1, a usage percentage passed
 * as an Integer, exceeds 75.
 */
package flipboard.io;

import flipboard.toolbox.MessageListener;

final class CacheUsageListener implements MessageListener {
    private final CacheLoaderThread owner;

    CacheUsageListener(CacheLoaderThread cacheLoaderThread) {
        this.owner = cacheLoaderThread;
    }

    @Override
    public final void onMessage(Object source, Object arg1, Object arg2) {
        int percentUsed = (Integer) arg1;
        if (percentUsed > 75) {
            owner.owner.trimIfOverLimit();
        }
    }
}
