package flipboard.gui.firstrun;

import flipboard.model.TopicInfo;

import java.util.ArrayList;

/**
 * Wrapper class to support grouping of
 * topics into rows.
 */
final class TopicGroup {
    ArrayList<TopicInfo> topics;
    final CategoryPickerCloud picker;

    /**
     * Constructor for group of topics.
     * @param picker Cloud layout for picker widget.
     * @param arrayList Topics of the group; copied
     */
    TopicGroup(CategoryPickerCloud picker, ArrayList arrayList) {
        this.picker = picker;
        // Copies the list, so later changes to the caller's list do not affect this group.
        topics = new ArrayList<TopicInfo>(arrayList);
    }
}
