/*
 * Passes the fragment's fake items, if any, followed by all section items to processNewItems with
 * true as its second argument. The fake items come first in the combined list.
 */
package flipboard.gui.section;

import java.util.ArrayList;
import java.util.List;

final class SectionFragment$62 implements Runnable {

    SectionFragment$62(SectionFragment section) {
        fragment = section;
    }

    @Override
    public final void run() {
        List items = new ArrayList();
        if(fragment.fakeItems != null)
            items.addAll(fragment.fakeItems);
        items.addAll(fragment.section.items);
        fragment.processNewItems(items, true);
    }

    final SectionFragment fragment;
}
