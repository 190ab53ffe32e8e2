/*
 * Keeps a page's text title in step with its section. When a section with the same remote id ends
 * an update with a title different from the one shown, the new title is posted to the UI thread. A
 * null remote id never matches.
 */
package flipboard.gui.section;

import flipboard.gui.TextDisplay;
import flipboard.service.Section;
import flipboard.service.Section$Message;
import flipboard.toolbox.MessageListener;

final class SectionTitleListener implements MessageListener<Section, Section$Message, Object> {
    final SectionPage page;
    final TextDisplay titleText;

    SectionTitleListener(SectionPage page, TextDisplay textDisplay) {
        this.page = page;
        this.titleText = textDisplay;
    }

    @Override
    public final void onMessage(Section s, Section$Message message, Object arg) {
        final boolean b = message == Section$Message.END_UPDATE;
        final boolean b2 = s.tocSection.remoteid != null && s.tocSection.remoteid.equals(page.section.tocSection.remoteid);
        final String title = s.getTitle();
        final boolean b3 = title != null && !title.equals(titleText.getText());
        if (b && b2 && b3) {
            page.flipboardManager.runOnUiThread(new TitleTextUpdater(this, title));
        }
    }
}
