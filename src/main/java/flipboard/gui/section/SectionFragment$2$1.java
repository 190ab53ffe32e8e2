/*
 * Merges incoming sidebar groups into the fragment's sidebarGroups list and returns a new list
 * with its contents. A sidebar group is added only if no page group already shows the same page.
 */
package flipboard.gui.section;

import flipboard.model.SidebarGroup;

import java.util.ArrayList;
import java.util.List;

final class SectionFragment$2$1 implements rx.functions.Func1 {
    final SectionFragment$2 parent;

    SectionFragment$2$1(SectionFragment$2 sectionFragment$2) {
        this.parent = sectionFragment$2;
    }

    @Override
    public final Object call(Object obj) {
        for (SidebarGroup sidebarGroup : (List<SidebarGroup>) obj) {
            boolean z = false;
            int i = 0;
            // The scan stops at the first page group whose sidebar group is the same page, and
            // page groups without a sidebar group never match.
            while (i < this.parent.fragment.groups.size() && !z) {
                Group group = this.parent.fragment.groups.get(i);
                z = group.sidebarGroup != null && group.sidebarGroup.samePage(sidebarGroup);
                i++;
            }
            // Incoming groups are checked only against page groups, so duplicates among them or
            // already in sidebarGroups are all added.
            if (!z) {
                this.parent.fragment.sidebarGroups.add(sidebarGroup);
            }
        }
        return new ArrayList(this.parent.fragment.sidebarGroups);
    }
}
