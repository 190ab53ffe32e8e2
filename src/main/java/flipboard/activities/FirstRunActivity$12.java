/*
 * Adds every selected first-run section to the given user and then opens them. doneSelecting runs
 * it on the background scheduler for a logged-in user.
 */
package flipboard.activities;

import flipboard.model.FirstRunSection;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.util.TocBuilder;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

final class FirstRunActivity$12 implements Action1 {
    final FirstRunActivity activity;

    FirstRunActivity$12(FirstRunActivity firstRunActivity) {
        activity = firstRunActivity;
    }

    @Override
    public final void call(Object obj) {
        User user = (User) obj;
        // With nothing selected, nothing is added or opened.
        if (!activity.selectedSections.isEmpty()) {
            List<Section> newSections = new ArrayList<Section>();
            int count = 0;
            for (FirstRunSection sectionToAdd : activity.selectedSections) {
                Section section = new Section(sectionToAdd, sectionToAdd.title);
                // True only for the final section. For example, with three sections count runs 0,
                // 1, 2 and only 2 passes true; which section comes last depends on the set's
                // iteration order.
                boolean isLast = count == activity.selectedSections.size() - 1;
                user.addSectionAndNotify(section, true, isLast, "first_launch");
                newSections.add(section);
                count++;
            }
            TocBuilder.openSections(activity, newSections, null, true);
        }
    }
}
