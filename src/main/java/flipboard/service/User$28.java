/*
 * State change that moveSections passes to syncUserState. It renumbers section positions to follow
 * the list order and collects each section whose position changed into movedSections for the
 * caller.
 */
package flipboard.service;

import java.util.List;

final class User$28 implements StateChanger {
    final User user;
    final List<Section> sectionList;
    final List<Section> movedSections;

    User$28(User user, List<Section> sectionList, List<Section> movedSections) {
        this.user = user;
        this.sectionList = sectionList;
        this.movedSections = movedSections;
    }

    @Override
    public final boolean apply() {
        boolean changed = true;
        // Positions start after the cover stories section
        int position = sectionList.get(0).isCoverStories() ? 0 : 1;
        for (Section section : sectionList) {
            if (section.position != position) {
                section.position = position;
                movedSections.add(section);
            }
            position++;
        }
        // When nothing changed, false makes syncUserState skip the sync.
        if (movedSections.size() > 0) {
            // sortSections replaces user.sections with a new list sorted by the new positions.
            user.sortSections();
        } else {
            changed = false;
        }
        return changed;
    }
}
