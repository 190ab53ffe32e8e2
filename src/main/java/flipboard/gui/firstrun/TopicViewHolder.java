package flipboard.gui.firstrun;

import flipboard.gui.FLTextView;

/**
 * Simple view holder class for <code>CategoryPickerAdapter</code>. Maps
 * the <code>FLTextView</code> instances for the adapter.
 */
final class TopicViewHolder {
    /**
     * One view per slot; a row shows at most four topics.
     */
    FLTextView topicView1;
    FLTextView topicView2;
    FLTextView topicView3;
    FLTextView topicView4;
}
