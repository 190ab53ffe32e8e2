/*
 * Response model mapping section remote ids to unread counts, with a lookup that never returns
 * null.
 */
package flipboard.model.flapresponse;

import java.util.Map;

/**
 * Unread counts by section remote id.
 */
public class UnreadNotificationsResponse extends FlipboardBaseResponse {
    public Map<String, Integer> unreadCounts;

    /**
     * Zero for a section without a count.
     */
    public int getUnreadCount(String remoteid) {
        // A null map and a missing key both give zero, and unboxing happens only on a non-null
        // Integer.
        Integer count = unreadCounts != null ? unreadCounts.get(remoteid) : null;
        return count != null ? count : 0;
    }
}
