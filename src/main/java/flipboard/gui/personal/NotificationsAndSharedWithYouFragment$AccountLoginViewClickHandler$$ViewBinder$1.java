/*
 * Click listener for the create-account button; doClick forwards each click that
 * DebouncingOnClickListener lets through to the handler's onClickCreateAccount, ignoring the
 * clicked view.
 */
package flipboard.gui.personal;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class NotificationsAndSharedWithYouFragment$AccountLoginViewClickHandler$$ViewBinder$1
        extends DebouncingOnClickListener {
    final NotificationsAndSharedWithYouFragment$AccountLoginViewClickHandler$$ViewBinder this$1;
    final NotificationsAndSharedWithYouFragment$AccountLoginViewClickHandler val$target;

    NotificationsAndSharedWithYouFragment$AccountLoginViewClickHandler$$ViewBinder$1(NotificationsAndSharedWithYouFragment$AccountLoginViewClickHandler$$ViewBinder this$1, NotificationsAndSharedWithYouFragment$AccountLoginViewClickHandler accountLoginViewClickHandler) {
        super();
        this.this$1 = this$1;
        val$target = accountLoginViewClickHandler;
    }

    @Override
    public final void doClick(View view) {
        // The handler opens account creation from the fragment's current activity.
        val$target.onClickCreateAccount();
    }
}
