/*
 * A Butter Knife binder that sets the target's pager and slidingTabLayout from the views with
 * matching ids and clears them again on unbind.
 */
package flipboard.gui.toc;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

/**
 * Binds the sub-tab pager and its sliding tab strip.
 */
public class TocSubTabsFragment$$ViewBinder<T extends TocSubTabsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if no view has the id, naming the field in its message.
    view = finder.findRequiredView(source, R.id.toc_sub_tab_pager, "field 'pager'");
    target.pager = finder.castView(view, R.id.toc_sub_tab_pager, "field 'pager'");
    view = finder.findRequiredView(source, R.id.toc_sub_sliding_tabs, "field 'slidingTabLayout'");
    target.slidingTabLayout = finder.castView(view, R.id.toc_sub_sliding_tabs, "field 'slidingTabLayout'");
  }

  @Override public void unbind(T target) {
    target.pager = null;
    target.slidingTabLayout = null;
  }
}
