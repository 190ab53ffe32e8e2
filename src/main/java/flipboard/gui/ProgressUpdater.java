/*
 * Handler task for VideoPlayerView; each run makes the player report progress again.
 */
package flipboard.gui;

final class ProgressUpdater implements Runnable {
    final VideoPlayerView owner;

    ProgressUpdater(VideoPlayerView owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.postProgress();
    }
}
