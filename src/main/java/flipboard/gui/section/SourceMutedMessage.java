/*
 * A bus message marking a muted source, with the removed-item text and the SOURCE_MUTED type.
 */
package flipboard.gui.section;

import flipboard.app.R;

public final class SourceMutedMessage extends SectionFragment$UserBusMessage {

    public SourceMutedMessage() {
        super(R.string.hidden_item_text_removed);
        type = SectionFragment$UserBusMessage$Type.SOURCE_MUTED;
    }
}
