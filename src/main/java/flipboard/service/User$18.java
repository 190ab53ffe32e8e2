/*
 * Orders sections by ascending position for sortSections.
 */
package flipboard.service;

import java.util.Comparator;

final class User$18 implements Comparator<Section> {
    final User user;

    User$18(User user) {
        this.user = user;
    }

    @Override
    public final int compare(Section lhs, Section rhs) {
        // Positions 3 and 1 give 2, so the section at position 1 sorts first; equal positions give
        // 0.
        return lhs.position - rhs.position;
    }
}
