/*
 * Handles a tap on a suggestion row. It logs a pagebox_tap event with action enter and builds a
 * Section from the link held in the row's view holder. It then opens that Section in the hosting
 * FlipboardActivity, passing a "source" argument derived from the pagebox type.
 */
package flipboard.gui.section.item;

import android.os.Bundle;
import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedSectionLink;
import flipboard.model.SidebarGroup;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.util.SocialHelper;

final class GenericSuggestedFollowItemView$5 implements View.OnClickListener {
  final GenericSuggestedFollowItemView outerView;

  GenericSuggestedFollowItemView$5(GenericSuggestedFollowItemView outerView, FeedSectionLink feedSectionLink) {
    this.outerView = outerView;
    link = feedSectionLink;
  }

  @Override
  public final void onClick(View v) {
    // The tag is the SectionLinkViews holder set in getRowView. Its sectionLink is updated
    // whenever the row is refilled, and the same call replaces this listener, so it matches link.
    GenericSuggestedFollowItemView.SectionLinkViews tag = (GenericSuggestedFollowItemView.SectionLinkViews) v.getTag();
    final Section section = new Section(tag.sectionLink);

    GenericSuggestedFollowItemView.logPageboxTap(outerView, link.remoteid, UsageEvent$EventAction.enter);

    // The row's context must be a FlipboardActivity, or this cast throws ClassCastException.
    FlipboardActivity activity = (FlipboardActivity) v.getContext();
    if (activity != null) {
      Bundle args = new Bundle();
      args.putString("source", SidebarGroup.getPageboxNavFrom(outerView.pageboxType));
      SocialHelper.openSection(section, activity, args);
    }
  }

  final FeedSectionLink link;
}
