/*
 * Handles the create-account and login buttons in the anonymous profile layout. It is bound
 * separately from the fragment, and both actions start from the fragment's activity.
 */
package flipboard.gui.section;

import android.content.Intent;

import butterknife.OnClick;

import flipboard.activities.LoginActivity;
import flipboard.util.FlipboardNavigator;

public class ProfileFragmentScrolling$AccountLoginViewClickHandler {
    final ProfileFragmentScrolling scrolling;

    protected ProfileFragmentScrolling$AccountLoginViewClickHandler(ProfileFragmentScrolling fragmentScrolling) {
        this.scrolling = fragmentScrolling;
    }

    @OnClick({ 2131886449 })
    public void onClickCreateAccount() {
        FlipboardNavigator.openCreateAccountFrom(scrolling.getActivity(), "profile");
    }

    @OnClick({ 2131886450 })
    public void onClickLogin() {
        scrolling.startActivity(new Intent(scrolling.getActivity(), LoginActivity.class));
    }
}
