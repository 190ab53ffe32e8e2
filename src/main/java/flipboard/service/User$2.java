/*
 * Callback for removeSectionsForService that sorts each private section of the service into two
 * lists. A section held in hiddenSections goes to hiddenSectionsToRemove; any other goes to
 * sectionsToRemove. Collecting first lets the caller remove them after forEachPrivateSection has
 * finished iterating hiddenSections, which is a plain ArrayList.
 */
package flipboard.service;

import flipboard.util.Callback;

import java.util.List;

final class User$2 implements Callback<Section> {
    final User user;
    final List<Section> hiddenSectionsToRemove;
    final List<Section> sectionsToRemove;

    User$2(User user, List<Section> hiddenSectionsToRemove, List<Section> sectionsToRemove) {
        this.user = user;
        this.hiddenSectionsToRemove = hiddenSectionsToRemove;
        this.sectionsToRemove = sectionsToRemove;
    }

    @Override
    public final void onResult(Section section) {
        if (user.hiddenSections.contains(section)) {
            hiddenSectionsToRemove.add(section);
        } else {
            sectionsToRemove.add(section);
        }
    }
}
