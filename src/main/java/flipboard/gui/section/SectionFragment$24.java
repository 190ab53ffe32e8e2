/*
 * Handles a FLIP_NEXT_TO_LOAD_MORE message by asking the section to fetch more items, switching on
 * the loading state and, on phones, flipping the container forward one page. Any other message is
 * ignored.
 */
package flipboard.gui.section;

import android.os.Bundle;

import flipboard.app.FlipboardApplication;
import flipboard.gui.flipping.FlipContainer;
import flipboard.gui.flipping.FlipMessage;
import flipboard.gui.flipping.FlipUtil$Message;

final class SectionFragment$24 implements rx.functions.Action1 {
    final SectionFragment fragment;
    final FlipContainer flipContainer;

    SectionFragment$24(SectionFragment fragment, FlipContainer flipContainer) {
        this.fragment = fragment;
        this.flipContainer = flipContainer;
    }

    @Override
    public final void call(Object obj) {
        if (((FlipMessage) obj).message == FlipUtil$Message.FLIP_NEXT_TO_LOAD_MORE) {
            this.fragment.section.fetchItemsFromPage(true, (String) null, (Bundle) null);
            this.fragment.setLoadingState(true);
            // On devices that are not phones, the container stays on its current page.
            if (FlipboardApplication.instance.isPhone()) {
                this.flipContainer.flipNext();
            }
        }
    }
}
