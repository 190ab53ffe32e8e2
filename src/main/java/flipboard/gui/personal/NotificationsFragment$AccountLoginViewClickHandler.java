/*
 * Handles the two buttons of the logged-out notifications screen: one starts account creation from
 * the owning fragment's activity, and the other launches the login activity through the fragment.
 * The fragment binds a new handler to each such view it inflates.
 */
package flipboard.gui.personal;

import android.content.Intent;

import butterknife.OnClick;

import flipboard.activities.LoginActivity;
import flipboard.util.FlipboardNavigator;

class NotificationsFragment$AccountLoginViewClickHandler {
    private final NotificationsFragment fragment;

    @OnClick({2131886449})
    public void onClickCreateAccount() {
        FlipboardNavigator.openCreateAccountFrom(this.fragment.getActivity(), "notification_list");
    }

    @OnClick({2131886450})
    public void onClickLogin() {
        this.fragment.startActivity(new Intent(this.fragment.getActivity(), LoginActivity.class));
    }

    NotificationsFragment$AccountLoginViewClickHandler(NotificationsFragment fragment) {
        this.fragment = fragment;
    }
}
