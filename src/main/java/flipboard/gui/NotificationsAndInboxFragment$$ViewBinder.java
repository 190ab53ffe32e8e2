/*
 * Fills a NotificationsAndInboxFragment's view fields. bind looks up the pager and the sliding tab
 * strip by id in the source and casts each one to its field type. unbind nulls both fields so the
 * fragment lets go of them.
 */
package flipboard.gui;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class NotificationsAndInboxFragment$$ViewBinder<T extends NotificationsAndInboxFragment> implements ButterKnife.ViewBinder<T> {

  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails at bind time if the layout has no view with this id, instead of
    // leaving the field null.
    view = (View) finder.findRequiredView(source, R.id.notifications_sub_tab_pager, "field 'pager'");
    target.pager = (android.support.v4.view.ViewPager) finder.castView(view, R.id.notifications_sub_tab_pager, "field 'pager'");
    view = (View) finder.findRequiredView(source, R.id.notifications_sub_sliding_tabs, "field 'slidingTabLayout'");
    target.slidingTabLayout = (flipboard.gui.tabs.SlidingTabLayout) finder.castView(view, R.id.notifications_sub_sliding_tabs, "field 'slidingTabLayout'");
  }

  public void unbind(final T target) {
    target.pager = null;
    target.slidingTabLayout = null;
  }
}
