/*
 * Action that receives a list of feed items. A non-empty list goes straight to the fragment's
 * processNewItems with true, and an empty one starts fetchItems on the section with a callback
 * that can show the maintenance dialog.
 */
package flipboard.gui.section;

import java.util.List;

final class SectionFragment$9
  implements rx.functions.Action1
{
  final SectionFragment fragment;
  
  SectionFragment$9(SectionFragment sectionFragment)
  {
    fragment = sectionFragment;
  }
  
  @Override
  public final void call(Object result)
  {
    // The result must be a List; any other type throws ClassCastException here.
    List items = (List)result;
    if (!items.isEmpty()) {
      fragment.processNewItems(items, true);
    }
    else
    {
      // Nothing new yet: fetch from the section instead
      SectionFragment$9$1 callback = new SectionFragment$9$1(this);
      fragment.section.fetchItems(false, callback, null);
    }
  }
}
