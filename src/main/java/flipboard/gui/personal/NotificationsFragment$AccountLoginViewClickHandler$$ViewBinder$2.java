/*
 * Click listener bound to the login button that forwards each click to the handler's onClickLogin,
 * with repeated taps in quick succession filtered by the library's debouncing base class.
 */
package flipboard.gui.personal;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class NotificationsFragment$AccountLoginViewClickHandler$$ViewBinder$2 extends DebouncingOnClickListener {
  final NotificationsFragment$AccountLoginViewClickHandler$$ViewBinder binder;
  final NotificationsFragment$AccountLoginViewClickHandler target;

  NotificationsFragment$AccountLoginViewClickHandler$$ViewBinder$2(NotificationsFragment$AccountLoginViewClickHandler$$ViewBinder binder, NotificationsFragment$AccountLoginViewClickHandler target) {
    this.binder = binder;
    this.target = target;
  }

  public void doClick(View p0) {
    target.onClickLogin();
  }
}
