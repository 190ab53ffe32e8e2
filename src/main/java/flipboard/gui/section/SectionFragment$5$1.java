/*
 * Section observer that waits for a message marked as an end message, then removes itself and
 * shows the invite success dialog.
 */
package flipboard.gui.section;

import flipboard.service.Section;
import flipboard.service.Section$Message;
import flipboard.toolbox.MessageListener;

final class SectionFragment$5$1 implements MessageListener {
    final SectionFragment$5 owner;

    SectionFragment$5$1(SectionFragment$5 outer) {
        this.owner = outer;
    }

    @Override
    public final void onMessage(Object source, Object messageObject, Object extra) {
        Section section = (Section) source;
        if (((Section$Message) messageObject).isEndMessage) {
            // Removing the observer first keeps a later end message from showing the dialog a
            // second time.
            section.removeObserver(this);
            this.owner.showSuccessDialog();
        }

    }
}
