/*
 * Sets the video view's image background to the light colour; it is posted to the UI thread after
 * a bitmap with alpha loads.
 */
package flipboard.gui.item;

import flipboard.app.R;

final class BackgroundColorRunnable implements Runnable {
    final VideoDownloadObserver observer;

    BackgroundColorRunnable(VideoDownloadObserver observer) {
        this.observer = observer;
    }

    @Override
    public final void run() {
        observer.detailView.imageView.setBackgroundColor(observer.detailView.getContext().getResources().getColor(R.color.background_light));
    }
}
