/*
 * Runnable that shows the maintenance dialog over the section fragment's activity, reaching the
 * fragment through the callback and listener that created it.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.service.DialogHelper;

final class SectionFragment$9$1$1
  implements Runnable
{
  final SectionFragment$9$1 parent;
  
  SectionFragment$9$1$1(SectionFragment$9$1 callback)
  {
    parent = callback;
  }
  
  @Override
  public final void run()
  {
    // The fragment's activity must be a FlipboardActivity, or this cast throws.
    DialogHelper.showMaintenance((FlipboardActivity) parent.parentListener.fragment.getActivity());
  }
}
