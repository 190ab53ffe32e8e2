package flipboard.gui.firstrun;

import flipboard.model.TopicInfo;

/**
 * Class that represents an individual topic slot
 * holding topic and index
 */
final class TopicSlot {
    /**
     * A topic together with its index.
     */
    TopicInfo topic;
    int index;
    final CategoryPickerCloud picker;

    /**
     * Constructor for TopicSlot
     * @param picker Cloud layout for picker widget.
     */
    TopicSlot(CategoryPickerCloud picker) {
        this.picker = picker;
    }
}
