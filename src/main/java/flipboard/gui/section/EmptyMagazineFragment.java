/*
 * Fragment that only shows the empty-magazine layout; it inflates that view from a resource and
 * keeps no state of its own.
 */
package flipboard.gui.section;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.BaseFragment;
import flipboard.app.R;

public final class EmptyMagazineFragment
  extends BaseFragment
{
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState)
  {
    // Passing false leaves attaching the view to the fragment framework, which adds the returned
    // view to container itself.
    return inflater.inflate(R.layout.empty_magazine, container, false);
  }
}
