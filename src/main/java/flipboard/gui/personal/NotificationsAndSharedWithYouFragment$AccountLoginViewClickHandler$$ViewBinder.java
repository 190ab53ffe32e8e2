/*
 * Finds the create-account and login buttons under source and attaches listeners that call the
 * matching handler methods.
 */
package flipboard.gui.personal;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class NotificationsAndSharedWithYouFragment$AccountLoginViewClickHandler$$ViewBinder<T extends NotificationsAndSharedWithYouFragment$AccountLoginViewClickHandler>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        ((View) finder.findRequiredView(source, R.id.create_button, "method 'onClickCreateAccount'")).setOnClickListener(new NotificationsAndSharedWithYouFragment$AccountLoginViewClickHandler$$ViewBinder$1(this, target));
        ((View) finder.findRequiredView(source, R.id.login_button, "method 'onClickLogin'")).setOnClickListener(new NotificationsAndSharedWithYouFragment$AccountLoginViewClickHandler$$ViewBinder$2(this, target));
    }

    /**
     * Nothing is cleared here because bind stores no views on the target; the listeners stay on
     * the buttons.
     */
    @Override
    public void unbind(T target) {
    }
}
