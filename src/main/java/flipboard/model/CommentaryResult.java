/*
 * Carries the per-item social activity of a response. getProfileMetrics reads only the first
 * entry, giving null for a missing or empty list or a first entry without metrics.
 */
package flipboard.model;

import flipboard.model.flapresponse.FlipboardBaseResponse;

import java.util.List;

/**
 * The social activity of the items asked for, one entry per item.
 */
public class CommentaryResult extends FlipboardBaseResponse {
    public List<CommentaryResult$Item> items;

    /**
     * The profile metrics of the first item, or null.
     */
    public List<Metric> getProfileMetrics() {
        return items == null || items.isEmpty() ? null : items.get(0).profileMetrics;
    }
}
