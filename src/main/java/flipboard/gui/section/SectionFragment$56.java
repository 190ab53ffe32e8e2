package flipboard.gui.section;

import flipboard.model.FeedItem;

import java.util.List;

final class SectionFragment$56 implements Runnable {

    SectionFragment$56(SectionFragment section, boolean flag) {
        fragment = section;
        replace = flag;
    }

    @Override
    public final void run() {
        // The section's items may be null; in that case nothing is processed.
        List<FeedItem> list = fragment.section.items;
        if(list != null)
            fragment.processNewItems(list, replace);
    }

    final SectionFragment fragment;
    final boolean replace;
}
