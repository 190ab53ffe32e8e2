/*
 * Touch listener that dismisses the fragment's pending flip hint as soon as the user touches the
 * view, and otherwise leaves the touch alone.
 */
package flipboard.gui.section;

import android.view.MotionEvent;
import android.view.View;

final class SectionFragment$8
  implements View.OnTouchListener
{
  final SectionFragment fragment;
  
  SectionFragment$8(SectionFragment sectionFragment)
  {
    fragment = sectionFragment;
  }
  
  @Override
  public final boolean onTouch(View view, MotionEvent event)
  {
    if (fragment.pendingFlipHint != null)
    {
      fragment.pendingFlipHint.dismiss();
      // Clearing the field means later touches find nothing to dismiss.
      fragment.pendingFlipHint = null;
    }
    // Returning false leaves the event unconsumed, so the touched view still handles it.
    return false;
  }
}
