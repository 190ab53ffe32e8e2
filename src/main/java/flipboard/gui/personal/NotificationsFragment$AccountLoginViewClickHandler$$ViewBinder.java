/*
 * Attaches the create-account and login buttons of a logged-out layout to the click handler's two
 * methods, each through its own debouncing listener. Both buttons are required, so bind fails if
 * either id is missing; unbind has nothing to clear because no target fields are set.
 */
package flipboard.gui.personal;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;

public class NotificationsFragment$AccountLoginViewClickHandler$$ViewBinder<T extends NotificationsFragment$AccountLoginViewClickHandler> implements ViewBinder<T> {
  @Override public void bind(Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.create_button, "method 'onClickCreateAccount'");
    view.setOnClickListener(new NotificationsFragment$AccountLoginViewClickHandler$$ViewBinder$1(this, target));
    view = finder.findRequiredView(source, R.id.login_button, "method 'onClickLogin'");
    view.setOnClickListener(new NotificationsFragment$AccountLoginViewClickHandler$$ViewBinder$2(this, target));
  }

  @Override public void unbind(T target) {
  }
}
