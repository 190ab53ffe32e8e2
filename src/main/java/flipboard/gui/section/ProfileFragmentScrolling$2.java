/*
 * Waits for the result of the create-magazine screen and, on success, scrolls the profile grid to
 * the top after a 400 ms delay.
 */
package flipboard.gui.section;

import android.app.Activity;
import android.content.Intent;

import flipboard.activities.ActivityResultListener;

final class ProfileFragmentScrolling$2 implements ActivityResultListener {
    final ProfileFragmentScrolling scrolling;

    ProfileFragmentScrolling$2(ProfileFragmentScrolling fragmentScrolling) {
        this.scrolling = fragmentScrolling;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 19632 matches the request code passed to openCreateMagazine in
        // ProfileFragmentScrolling.onCreateMagazine, so results from other requests are ignored.
        if (requestCode == 19632 && resultCode == Activity.RESULT_OK) {
            scrolling.container.postDelayed(new ProfileFragmentScrolling$2$1(this), 400L);
        }
    }
}
