/*
 * Turns pending feed items into page groups and adds each new group both to the returned list and
 * to the items list passed in. When items is empty, a section cover group leads, or else the
 * fragment's profile group. Group-type items expand into franchise groups and are removed here.
 * Other items are packed by SectionGroupBuilder. The loop stops after count groups, unless
 * fetchAll is set, or when pending runs out or the builder returns null.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;

final class SectionFragment$33 implements Func1 {
    final SectionFragment fragment;
    final int count;
    /**
     * Groups built so far; empty means this call builds the first page, which is where a cover can
     * be added.
     */
    final List items;
    final ArrayList pending;
    //indicates if all pages were requested
    final boolean fetchAll;
    final ArrayList seenGroups;

    SectionFragment$33(SectionFragment param, int count, List param2, ArrayList param3, boolean param4, ArrayList param5) {
        this.fragment = param;
        this.count = count;
        this.items = param2;
        this.pending = param3;
        this.fetchAll = param4;
        this.seenGroups = param5;
    }

    @Override
    public final Object call(Object o) {
        Group coverGroup = null;
        if (this.fragment.getActivity() != null) {
            List groupList = new ArrayList(this.count);
            // The first page starts with the cover group, if there is one
            if (this.items.isEmpty()) {
                if (this.fragment.section.hasCover()) {
                    this.fragment.coverItem = this.fragment.section.sectionCoverItem;
                    coverGroup = SectionGroupBuilder.createSectionCoverGroup(this.fragment.section, this.fragment.coverItem);
                    // The cover item leaves pending so it is not laid out again as an ordinary
                    // group.
                    this.pending.remove(this.fragment.coverItem);
                } else if (this.fragment.profileGroup != null) {
                    coverGroup = this.fragment.profileGroup;
                }

                if (coverGroup != null) {
                    groupList.add(coverGroup);
                    this.items.add(coverGroup);
                }
            }

            //Render other items to groupList
            for (int i = 0; (i < this.count || this.fetchAll) && !this.pending.isEmpty(); i++) {
                // i counts the groups made; with fetchAll the count limit no longer applies, and
                // only an empty pending list ends the loop.
                if (this.pending.get(0) != null && ((FeedItem) this.pending.get(0)).isGroup()) {
                    List groupItems = SectionFragment.createFranchiseGroups(this.fragment, (FeedItem) this.pending.get(0), this.items);
                    if (!groupItems.isEmpty()) {
                        this.items.addAll(groupItems);
                        groupList.addAll(groupItems);
                        // A franchise item advances i by the number of groups it produced, plus
                        // the loop step: three groups move i by four.
                        i += groupItems.size();
                    }
                    this.pending.remove(0);
                } else {
                    Group group = SectionGroupBuilder.createGroup(this.fragment.section, this.pending, this.items, this.seenGroups, this.fragment.getPageWidth(), this.fragment.getPageHeight());
                    // A null group ends the call early and returns the groups built so far.
                    if (group == null) {
                        return groupList;
                    }
                    groupList.add(group);
                    this.items.add(group);
                }
            }
            return groupList;
        } else {
            // Without an activity nothing is built; the adding-pages flag is cleared, and null is
            // returned because coverGroup is still null here.
            this.fragment.addingPages.set(false);
            return coverGroup;
        }
    }
}
