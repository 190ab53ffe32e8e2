/*
 * Click listener for the franchise "more" link. It looks up the section in the current user's
 * sections by remote id, creates and adds a section when none is found, opens it with the source
 * "franchiseReadMore", and then reports the click to the ad manager with the stored key and items.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.service.FLAdManager;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.FlipboardNavigator;

import java.util.List;

final class SectionHeaderView$1
  implements View.OnClickListener
{
  /**
   * Values captured when setHeaderItemView builds the listener and read on every click.
   */
  final SectionHeaderView header;
  final String sectionId;
  final String sectionTitle;
  final String adKey;
  final List adItems;
  
  SectionHeaderView$1(SectionHeaderView headerView, String id, String title, String key, List items)
  {
    header = headerView;
    sectionId = id;
    sectionTitle = title;
    adKey = key;
    adItems = items;
  }
  
  @Override
  public final void onClick(View view)
  {
    Section section = FlipboardManager.sharedInstance.currentUser.getSectionByRemoteId(sectionId);
    if (section == null)
    {
      // A new section is built from the id and title alone; adding it to the user means the next
      // click finds it by id.
      section = new Section(sectionId, sectionTitle, null, null, false);
      FlipboardManager.sharedInstance.currentUser.addSection(section);
    }
    // The header's context must be a FlipboardActivity for this cast to succeed.
    FlipboardNavigator.openSectionWithSource((FlipboardActivity)header.getContext(), section, "franchiseReadMore");
    // Tracking runs after navigation has been started.
    FLAdManager.trackClick(adKey, adItems);
  }
}
