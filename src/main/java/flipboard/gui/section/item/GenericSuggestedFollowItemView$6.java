/*
 * Applies a follow-state change to the suggestion list on the UI thread. Every link whose remoteid
 * matches the changed section gets its isFollowingAuthor refreshed. If no link matched and the
 * section is now followed, a new "user" link is inserted at the front and the list is invalidated.
 * A matched section, or one that is not followed, adds nothing.
 */
package flipboard.gui.section.item;

import flipboard.model.FeedSectionLink;
import flipboard.service.Section;

final class GenericSuggestedFollowItemView$6 implements Runnable {
  final GenericSuggestedFollowItemView outerView;

  GenericSuggestedFollowItemView$6(GenericSuggestedFollowItemView outerView, Object obj) {
    this.outerView = outerView;
    sectionObject = obj;
  }

  @Override
  public final void run() {
    // The value is the message value passed on by onMessage and is cast to a Section; a null value
    // ends the update.
    Section section = (Section) sectionObject;
    if (section == null) {
      return;
    }

    boolean foundExistingFollow = false;
    for (int i = 0; i < outerView.sectionLinks.size(); i++) {
      FeedSectionLink link = outerView.sectionLinks.get(i);
      if (link.remoteid.equals(section.tocSection.remoteid)) {
        link.isFollowingAuthor = section.isFollowedAuthor();
        foundExistingFollow = true;
      }
    }

    // Not an existing follow, but we now follow the user so add it to the top of the list.
    if (!foundExistingFollow && section.isFollowedAuthor()) {
      FeedSectionLink link = new FeedSectionLink(section, "user");
      // Inserting at index 0 moves every existing link one position later in sectionLinks.
      outerView.sectionLinks.add(0, link);
      outerView.suggestedUserList.invalidate();
    }
  }

  final Object sectionObject;
}
