/*
 * Callback contract for following a bitmap download: start, each status change, and the finished
 * cached bitmap.
 */
package flipboard.gui;

import flipboard.io.CachedBitmap;
import flipboard.io.Download;
import flipboard.io.Download$Status;

public interface DownloadCallback {
	public void onStart();

	public void onStatusChanged(Download$Status status);

	public void onFinished(CachedBitmap result);
}
