/*
 * Callback passed to fetchItems when no new items arrived; when it fires, it posts the maintenance
 * dialog to the UI thread.
 */
package flipboard.gui.section;

import flipboard.util.Callback2;

final class SectionFragment$9$1
  implements Callback2<Object>
{
  final SectionFragment$9 parentListener;
  
  SectionFragment$9$1(SectionFragment$9 listener)
  {
    parentListener = listener;
  }
  
  @Override
  public final void accept(Object result)
  {
    // The result is ignored; the dialog is queued whatever the fetch returned.
    parentListener.fragment.flipboardManager.runOnUiThread(new SectionFragment$9$1$1(this));
  }
}
