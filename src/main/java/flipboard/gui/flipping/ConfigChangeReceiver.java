/*
 * Broadcast receiver for configuration changes. When the display size no longer matches the size
 * the screenshot pool stored, it saves the new size and rebuilds the pool with bitmaps of that
 * size.
 */
package flipboard.gui.flipping;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;

import flipboard.app.FlipboardApplication;

final class ConfigChangeReceiver extends BroadcastReceiver {
    final ScreenshotPool pool;

    ConfigChangeReceiver(ScreenshotPool pool) {
        this.pool = pool;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Change of definition of a screenshot after a rotation
        DisplayMetrics metrics = FlipboardApplication.instance.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        if (this.pool.screenWidth != width || this.pool.screenHeight != height) {
            // Re-generate the pool
            this.pool.screenWidth = width;
            this.pool.screenHeight = height;
            // Clearing first drops the bitmaps sized for the old orientation, so fillPool starts
            // from an empty list instead of appending to stale entries.
            this.pool.screenshots.clear();
            this.pool.fillPool();
        }
    }
}
