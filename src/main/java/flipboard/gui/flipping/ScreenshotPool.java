/*
 * Lazily created singleton that keeps a short list of screen-sized ARGB bitmaps wrapped in
 * ViewSnapshot, so views can be drawn into them without a new allocation each time. fillPool adds
 * two such snapshots. Backgrounding empties the list, foregrounding refills it, and a
 * configuration receiver rebuilds it when the display size changes. takeScreenshot and obtain take
 * snapshots from the list, and recycle gives them back; createScreenshot allocates a bitmap sized
 * to the view on every call.
 */
package flipboard.gui.flipping;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;

import flipboard.app.FlipboardApplication;
import flipboard.io.BitmapCache;
import flipboard.toolbox.AppStateHelper;
import flipboard.toolbox.AppStateHelper$Message;
import flipboard.toolbox.MessageListener;
import flipboard.util.Log;

import java.util.LinkedList;

public final class ScreenshotPool implements MessageListener {
    private static Log log = Log.getLog("Screenshot creator");
    private static ScreenshotPool instance;

    /**
     * Free snapshots, used first-in first-out through poll and add; most accesses synchronize on
     * the list itself.
     */
    final LinkedList<ViewSnapshot> screenshots;
    /**
     * Display size in pixels that pooled bitmaps are sized for; ConfigChangeReceiver updates it.
     */
    int screenWidth;
    int screenHeight;

    @Override
    public final void onMessage(Object o, Object message, Object extra) {
        // BACKGROUNDED drops all pooled snapshots from the list; FOREGROUNDED adds two without
        // clearing first.
        AppStateHelper$Message stateMessage = (AppStateHelper$Message) message;
        if (stateMessage == AppStateHelper$Message.BACKGROUNDED) {
            this.screenshots.clear();
        } else if (stateMessage == AppStateHelper$Message.FOREGROUNDED) {
            this.fillPool();
        }
    }

    /**
     * Synchronized so that concurrent first calls create a single instance, built from the
     * application object rather than any activity.
     */
    public static synchronized ScreenshotPool getInstance() {
        if (instance == null) {
            instance = new ScreenshotPool(FlipboardApplication.instance);
        }
        return instance;
    }

    private ScreenshotPool(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
        this.screenshots = new LinkedList<ViewSnapshot>();
        this.fillPool();
        AppStateHelper.getInstance().addObserver(this);

        // The receiver is registered only when rotation is allowed, since otherwise the display
        // size is not expected to change.
        if (FlipboardApplication.instance.shouldAllowRotation()) {
            // register a receiver for CONFIGURATION_CHANGED events
            context.registerReceiver(new ConfigChangeReceiver(this), new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
        }
    }

    final void fillPool() {
        if (this.screenWidth > 0 && this.screenHeight > 0) {
            synchronized (this.screenshots) {
                for (int i = 0; i < 2; ++i) {
                    // Odd dimensions are rounded up to even; for example, a 1080×1921 screen gets
                    // 1080×1922 bitmaps.
                    int width = this.screenWidth % 2 == 0 ? this.screenWidth : this.screenWidth + 1;
                    int height = this.screenHeight % 2 == 0 ? this.screenHeight : this.screenHeight + 1;
                    Bitmap bitmap = BitmapCache.instance.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    this.screenshots.add(new ViewSnapshot(bitmap));
                }
            }
        }
    }

    /**
     * Returns null for a zero-sized view or an empty pool, without allocating. Otherwise it draws
     * the view into a pooled snapshot at the even-rounded size, e.g. 301×200 becomes 302×200.
     */
    public final ViewSnapshot takeScreenshot(View view) {
        ViewSnapshot screenshot;
        if (view.getHeight() == 0 || view.getWidth() == 0) {
            log.warn("Trying to create a screenshot from a view with no height or no width");
            return null;
        }
        synchronized (this.screenshots) {
            screenshot = this.screenshots.poll();
        }
        int size = this.screenshots.size();
        if (screenshot == null) {
            return null;
        }
        int w = view.getWidth() % 2 == 0 ? view.getWidth() : view.getWidth() + 1;
        int h = view.getHeight() % 2 == 0 ? view.getHeight() : view.getHeight() + 1;
        screenshot.drawView(view, w, h);
        return screenshot;
    }

    /**
     * A zero-sized view is first measured and laid out at full-screen size, so the bitmap is never
     * 0×0.
     */
    public final ViewSnapshot createScreenshot(View view) {
        if (view.getHeight() == 0 || view.getWidth() == 0) {
            log.warn("Creating a screenshot from a view width no height or width. Shouldn't happen. Doing a layout myself to fix it");
            view.measure(View.MeasureSpec.makeMeasureSpec(this.screenWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(this.screenHeight, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, this.screenWidth, this.screenHeight);
        }
        int width = view.getWidth() % 2 == 0 ? view.getWidth() : view.getWidth() + 1;
        int height = view.getHeight() % 2 == 0 ? view.getHeight() : view.getHeight() + 1;
        Bitmap bitmap = BitmapCache.instance.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ViewSnapshot screenshot = new ViewSnapshot(bitmap);
        screenshot.drawView(view, width, height);
        return screenshot;
    }

    /**
     * Keeps the snapshot only while fewer than two are pooled and its bitmap covers the current
     * screen. A small label snapshot, or one sized for the old orientation, is simply not
     * retained.
     */
    public final void recycle(ViewSnapshot screenshot) {
        if (this.screenshots.size() < 2) {
            int screenWidth = this.screenWidth;
            int screenHeight = this.screenHeight;
            boolean wideEnough = screenshot.bitmap.getWidth() >= screenWidth
                    && screenshot.bitmap.getHeight() >= screenHeight;
            if (wideEnough) {
                synchronized (this.screenshots) {
                    this.screenshots.add(screenshot);
                    int size = this.screenshots.size();
                }
            }
        }
    }

    public final boolean hasAvailable() {
        boolean notEmpty;
        synchronized (this.screenshots) {
            notEmpty = !this.screenshots.isEmpty();
        }
        return notEmpty;
    }

    /**
     * Unlike takeScreenshot, this does not return null for an empty pool: it allocates a fresh
     * even-rounded, screen-sized snapshot, and the snapshot returned has not been drawn into.
     */
    public final ViewSnapshot obtain() {
        synchronized (this.screenshots) {
            ViewSnapshot screenshot;
            if (this.screenshots.isEmpty()) {
                int width = this.screenWidth;
                int height = this.screenHeight;
                width = width % 2 == 0 ? width : width + 1;
                height = height % 2 == 0 ? height : height + 1;
                Bitmap bitmap = BitmapCache.instance.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                screenshot = new ViewSnapshot(bitmap);
            } else {
                screenshot = this.screenshots.poll();
            }
            return screenshot;
        }
    }
}
