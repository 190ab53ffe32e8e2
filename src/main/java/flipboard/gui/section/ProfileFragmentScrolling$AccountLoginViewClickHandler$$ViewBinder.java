/*
 * Sends clicks on the anonymous profile's create and login buttons to the handler's
 * onClickCreateAccount and onClickLogin. The buttons do nothing until bind has run against the
 * inflated layout, and the views are not stored on the target.
 */
package flipboard.gui.section;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;

/**
 * Wires the create and login buttons of the anonymous profile layout. Both buttons are required,
 * so this binder fails on a layout that lacks either one.
 */
public class ProfileFragmentScrolling$AccountLoginViewClickHandler$$ViewBinder<T extends ProfileFragmentScrolling$AccountLoginViewClickHandler> implements ViewBinder<T> {
    @Override public void bind(Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.create_button, "method 'onClickCreateAccount'");
        // Each button gets its own debouncing listener that captures the final target, so a click
        // always reaches the handler that was bound, even though no view reference is kept.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClickCreateAccount();
            }
        });
        view = finder.findRequiredView(source, R.id.login_button, "method 'onClickLogin'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClickLogin();
            }
        });
    }

    /**
     * Nothing to clear, because only click listeners are set and no fields are stored.
     */
    @Override public void unbind(T target) {
    }
}
