/*
 * Button actions for the signed-out layout that createContentView inflates for non-English users;
 * ButterKnife binds the two annotated methods to that layout's create and login buttons.
 */
package flipboard.gui.personal;

import android.content.Intent;

import butterknife.OnClick;

import flipboard.activities.LoginActivity;
import flipboard.app.R;
import flipboard.util.FlipboardNavigator;

class NotificationsAndSharedWithYouFragment$AccountLoginViewClickHandler {
    final NotificationsAndSharedWithYouFragment fragment;

    NotificationsAndSharedWithYouFragment$AccountLoginViewClickHandler(NotificationsAndSharedWithYouFragment fragment) {
        this.fragment = fragment;
    }

    @OnClick(R.id.create_button)
    public void onClickCreateAccount() {
        // The same source string is passed to the email subscription view and tagged on the usage
        // event in the fragment.
        FlipboardNavigator.openCreateAccountFrom(fragment.getActivity(), "notification_list");
    }

    @OnClick(R.id.login_button)
    public void onClickLogin() {
        fragment.startActivity(new Intent(fragment.getActivity(), LoginActivity.class));
    }
}
