/*
 * Applies search results to the fragment's topic cloud.
 */
package flipboard.activities;

import java.util.ArrayList;

final class UpdateCloudRunnable implements Runnable {
    final boolean clearIfEmpty;
    final TopicPickerFragment owner;
    final ArrayList topics;

    UpdateCloudRunnable(TopicPickerFragment TopicPickerFragment, ArrayList array, boolean clearIfEmpty) {
        owner = TopicPickerFragment;
        topics = array;
        this.clearIfEmpty = clearIfEmpty;
    }

    @Override
    public final void run() {
        // Clears the cloud only for an empty result with clearIfEmpty set; otherwise the list,
        // even an empty one, is passed to showTopics.
        if ((this.topics.isEmpty()) && (this.clearIfEmpty)) {
            this.owner.topicCloud.clearTopics();
        } else {
            this.owner.topicCloud.showTopics(this.topics, false, true);
        }
    }
}
