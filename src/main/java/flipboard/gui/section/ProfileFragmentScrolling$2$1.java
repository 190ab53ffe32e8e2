/*
 * Scrolls the profile magazine grid back to its first position, at the top, with a smooth
 * animation.
 */
package flipboard.gui.section;

final class ProfileFragmentScrolling$2$1 implements Runnable {
    final ProfileFragmentScrolling$2 listener;

    ProfileFragmentScrolling$2$1(ProfileFragmentScrolling$2 listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.scrolling.magazineGrid.gridView.smoothScrollToPositionFromTop(0, 0);
    }
}
