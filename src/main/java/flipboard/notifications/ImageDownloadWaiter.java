/*
 * Lets a notification builder block until one image URL finishes downloading, then read it from
 * the bitmap cache. awaitDownload enqueues the download, registers this object as its observer and
 * waits on its own monitor. onMessage runs as the download's status changes, lowering pendingCount
 * and waking the waiting thread. BaseNotification.loadBitmap calls loadImage only after
 * awaitDownload returns true.
 */
package flipboard.notifications;

import flipboard.io.BitmapCache;
import flipboard.io.CachedBitmap;
import flipboard.io.Download;
import flipboard.io.Download$Status;
import flipboard.io.DownloadCache;
import flipboard.io.DownloadTask;
import flipboard.io.NetworkManager;

public final class ImageDownloadWaiter extends DownloadTask {
	final String url;
	/**
	 * Starts at 1 when a URL is given and at 0 otherwise; zero or below ends the wait.
	 */
	int pendingCount;

	public ImageDownloadWaiter(String url) {
		if (url != null) {
			this.url = url;
			this.pendingCount++;
		} else {
			this.url = null;
		}
	}

	public final CachedBitmap loadImage() {
		if (url != null) {
			Download download = DownloadCache.instance.enqueue(url, false, false);
			// A ready download yields its cached bitmap entry; otherwise the download is released
			// and null is returned.
			if (download.isReady()) {
				return BitmapCache.instance.getDownloadEntry(download, false);
			}
			download.release();
		}
		return null;
	}

	@Override
	public final void onMessage(Object sender, Object status, Object arg) {
		Download download = (Download) sender;
		onDownloadStatusChanged(download, (Download$Status) status);
	}

	private synchronized void onDownloadStatusChanged(Download download, Download$Status newStatus) {
		// Any status declared after Loading counts as finished, success or failure alike.
		if (newStatus.ordinal() > Download$Status.Loading.ordinal()) {
			pendingCount--;
			notify();
		}
	}

	/**
	 * Returns true at once without a URL; with one, returns whether the download is ready when the
	 * wait ends.
	 */
	public final synchronized boolean awaitDownload(long timeout) {
		if (pendingCount == 0) {
			return true;
		}
		setPriority(50);
		Download download = null;
		if (url != null) {
			download = DownloadCache.instance.enqueue(url, true, false);
			download.addObserver(this);
		}
		try {
			boolean isOnline;
			long end = System.currentTimeMillis() + timeout;
			// Stops when the count reaches zero, the timeout passes or the device is offline.
			// wait(1000) releases the monitor so the synchronized status callback can run, and
			// waking each second rechecks time and network.
			while (true) {
				if (pendingCount <= 0) break;
				if (System.currentTimeMillis() >= end) {
					break;
				}
				isOnline = NetworkManager.instance.isOnline();
				if (!isOnline) {
					break;
				}
				wait(1000);
			}
			return download == null || download.isReady();  // have we got the image downloaded?
		} catch (InterruptedException e) {
			BaseNotification.log.w("%-e", e);
			return false;
		} finally {
			// The observer is removed and the download released on every exit, including timeout
			// and interruption.
			if (download != null) {
				download.removeObserver(this);
				download.release();
			}
		}
	}


}
