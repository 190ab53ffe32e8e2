/*
 * Connects a ConfirmEmailHeaderView to its layout. bind finds each view by id, casts it to the
 * type of the target's field and stores it. unbind sets all four fields to null, so the header no
 * longer holds the views.
 */
package flipboard.gui.section.header;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;

/**
 * Binds the confirm-email prompt's views and sends clicks on its confirm button to confirmEmail.
 * Every view is required, so binding fails on a layout that lacks one of them.
 */
public class ConfirmEmailHeaderView$$ViewBinder<T extends ConfirmEmailHeaderView> implements ViewBinder<T> {
    @Override public void bind(Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.confirm_email_title, "field 'titleTextView'");
        target.titleTextView = finder.castView(view, R.id.confirm_email_title, "field 'titleTextView'");
        view = finder.findRequiredView(source, R.id.confirm_email_message, "field 'messageTextView'");
        target.messageTextView = finder.castView(view, R.id.confirm_email_message, "field 'messageTextView'");
        // The confirm button is stored in confirmButtonView and also gets the click listener, so
        // one lookup serves both the field and the method. The description string names both, so a
        // missing id is reported for each of them.
        view = finder.findRequiredView(source, R.id.confirm_email_confirm_button, "field 'confirmButtonView' and method 'confirmEmail'");
        target.confirmButtonView = finder.castView(view, R.id.confirm_email_confirm_button, "field 'confirmButtonView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.confirmEmail();
            }
        });
        view = finder.findRequiredView(source, R.id.confirm_email_user_email, "field 'emailEditTextView'");
        target.emailEditTextView = finder.castView(view, R.id.confirm_email_user_email, "field 'emailEditTextView'");
    }

    @Override public void unbind(T target) {
        target.titleTextView = null;
        target.messageTextView = null;
        target.confirmButtonView = null;
        target.emailEditTextView = null;
    }
}
