package flipboard.gui.section;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

final class ProfileFragmentScrolling$1 implements Runnable {
    final ProfileFragmentScrolling scrolling;

    ProfileFragmentScrolling$1(ProfileFragmentScrolling fragmentScrolling) {
        this.scrolling = fragmentScrolling;
    }

    public final void run() {
        FragmentActivity activity = scrolling.getActivity();
        if (activity != null) {
            // Does nothing once the fragment is detached, since getActivity() then returns null and there is no
            // context to inflate with.
            View view = scrolling.createProfileView(LayoutInflater.from(activity), scrolling.container);
            // The new view is built before the old one is removed, so the container is empty only
            // briefly.
            scrolling.container.removeAllViews();
            scrolling.container.addView(view);
        }
    }
}
