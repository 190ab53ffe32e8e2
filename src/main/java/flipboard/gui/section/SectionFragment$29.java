package flipboard.gui.section;

/**
 * Removes each received group's sidebar group from the fragment's sidebarGroups list; a group
 * without a sidebar group changes nothing.
 */
final class SectionFragment$29 implements rx.functions.Action1 {
    final SectionFragment fragment;

    SectionFragment$29(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void call(Object obj) {
        Group group2 = (Group) obj;
        if (group2.sidebarGroup != null) {
            this.fragment.sidebarGroups.remove(group2.sidebarGroup);
        }
    }
}
