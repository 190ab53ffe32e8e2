/*
 * ButterKnife binder for SectionHeaderView: bind sets the target's compositeToolbar field to the
 * child with id composite_toolbar, and unbind clears it.
 */
package flipboard.gui.section;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;
import flipboard.gui.actionbar.CompositeFLToolbar;

public class SectionHeaderView$$ViewBinder<T extends SectionHeaderView>
  implements ViewBinder<T>
{
  @Override
  public void bind(final Finder finder, T target, Object source)
  {
    // findRequiredView fails with an error naming the field when the view is absent, and castView
    // fails when it is not a CompositeFLToolbar.
    target.compositeToolbar = ((CompositeFLToolbar)finder.castView((View)finder.findRequiredView(source, R.id.composite_toolbar, "field 'compositeToolbar'"), R.id.composite_toolbar, "field 'compositeToolbar'"));
  }
  
  @Override
  public void unbind(T target)
  {
    // Dropping the reference lets the toolbar be released with its view tree.
    target.compositeToolbar = null;
  }
}
