/*
 * Only a resource is read in bind, and no view is held, so unbind has nothing to clear.
 */
package flipboard.gui.actionbar;

import android.content.res.Resources;

import butterknife.ButterKnife;

import flipboard.app.R;

/**
 * Resolves the busy spinner size from resources.
 */
public class FLToolbar$$ViewBinder<T extends FLToolbar> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    Resources res = finder.getContext(source).getResources();
    // getDimensionPixelSize converts the dimension to whole pixels for the current display
    // density.
    target.busyViewSize = res.getDimensionPixelSize(R.dimen.fltoolbar_busyview_size);
  }

  @Override public void unbind(T target) {
  }
}
