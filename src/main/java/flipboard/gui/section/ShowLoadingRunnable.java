package flipboard.gui.section;

/**
 * Turns on the loading indicator of a no-content page.
 */
final class ShowLoadingRunnable implements Runnable {
    final NoContentPage page;

    ShowLoadingRunnable(NoContentPage noContentPage) {
        page = noContentPage;
    }

    /**
     * This touches the view directly, so it must be run on the UI thread.
     */
    @Override
    public final void run() {
        page.noContentView.setLoading(true);
    }
}
