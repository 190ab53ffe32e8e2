/*
 * Adapts ItemCache.readSidebar to an Rx Func1, mapping a section to its stored sidebar groups by
 * remote id, or to an empty list.
 */
package flipboard.io;

import flipboard.model.SidebarGroup;
import flipboard.service.Section;

import java.util.List;

import rx.functions.Func1;

/**
 * Reads a section's stored sidebar groups (Section.getSidebarObservable runs it in the
 * background).
 */
public final class SidebarFunc implements Func1<Section, List<SidebarGroup>> {
    @Override
    public final List<SidebarGroup> call(Section section) {
        return ItemCache.getInstance().readSidebar(section.tocSection.remoteid);
    }
}
