/*
 * Background step that adds each chosen first-run section to the current user as a Section,
 * counting each addition on the fragment's addedCount.
 */
package flipboard.activities;

import flipboard.model.FirstRunSection;
import flipboard.service.Section;
import flipboard.service.User;

import java.util.Iterator;
import java.util.Set;

import rx.functions.Action1;

final class AddSectionsAction implements Action1 {
    final NextButtonClickListener owner;
    final Set sections;

    AddSectionsAction(NextButtonClickListener title, Set sectionSet) {
        owner = title;
        sections = sectionSet;
    }

    @Override
    public final void call(Object value) {
        User counter = (User) value;
        Iterator<FirstRunSection> iterator = sections.iterator();
        while (iterator.hasNext()) {
            FirstRunSection section = iterator.next();
            // The boolean is true only when the fragment's addedCount equals the set size minus
            // one; starting from 0 with three sections it is true on the third add only.
            counter.addSectionAndNotify(new Section(section, section.title), true, owner.owner.addedCount == sections.size() - 1, "topic_picker");
            owner.owner.addedCount++;
        }
    }
}
