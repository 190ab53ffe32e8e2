/*
 * Renders a view into a fixed bitmap and exposes the resulting pixels as a ByteBuffer. The static
 * block and constructor try to reach the bitmap's private pixel array through reflection. When
 * that works, getBuffer wraps that array directly. Otherwise the constructor allocates a copy
 * buffer, and each drawView copies the pixels into it. drawView sets width and height, which
 * getTransformedBitmap later crops to. For a FlippingContainer it draws the container's child,
 * plus the scrubber overlay when the child is a SectionPage.
 */
package flipboard.gui.flipping;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import flipboard.usage.UsageLogger;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.section.SectionPage;
import flipboard.gui.section.SectionScrubber;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.util.Log;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

/** Utility class for taking snapshots of views. */
public final class ViewSnapshot {
    /**
     * When this log is enabled, drawView stamps a translucent red square onto every snapshot as a
     * debug marker.
     */
    private static Log log = Log.getLog("opengl");

    /**
     * Static and shared by all instances, so the null-buffer event is logged only the first time
     * any snapshot returns null.
     */
    private static boolean nullBufferWarned;

    public final Bitmap bitmap;
    final Canvas canvas;

    public int width, height;

    /** Buffer the bitmap's pixels are copied into when its backing array can't be read directly. */
    private ByteBuffer byteBuffer;
    /** Pixel data, read from the bitmap's mBuffer field or copied out of byteBuffer. */
    private byte[] pixelBuffer;

    /**
     * Stays null if the lookup fails, and the constructor nulls it on IllegalAccessException, so
     * later snapshots skip reflection and go straight to the copy path.
     */
    private static Field bufferField;
    static {
        try {
            bufferField = Bitmap.class.getDeclaredField("mBuffer");
            bufferField.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            UsageLogger.logEvent(UsageEvent$EventAction.unwanted, "bitmap_mbuffer_field_inaccessible");
        }
    }

    /** Color to paint bitmap's background, if its view doesn't have a background. */
    private int backgroundColor;

    ViewSnapshot(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.canvas = new Canvas(bitmap);
        backgroundColor = FlipboardApplication.instance.getResources().getColor(R.color.background_light);

        // A non-null array here means pixelBuffer points at the bitmap's own storage and
        // byteBuffer stays null, so drawView never copies.
        if (bufferField != null) {
            try {
                pixelBuffer = (byte[]) bufferField.get(bitmap);
                if (pixelBuffer != null) return;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                UsageLogger.logEvent(UsageEvent$EventAction.unwanted, "bitmap_mbuffer_field_inaccessible");
                bufferField = null;
            }
        }

        // Sized to hold the whole bitmap, for example 100 x 50 ARGB_8888 gives 20000 bytes.
        byteBuffer = ByteBuffer.allocate(bitmap.getByteCount());
    }

    /** Renders the view into the bitmap and records the size of the area to use. */
    final void drawView(View view, int w, int h) {
        // These may be smaller than the bitmap, and getTransformedBitmap uses only this top-left
        // region.
        width = w;
        height = h;
        // Erasing stops a previous snapshot from showing through a view that paints no background
        // of its own.
        if (view.getBackground() == null) {
            bitmap.eraseColor(backgroundColor);
        }

        Canvas c = canvas;
        // The saved count lets restoreToCount undo the scroll translation and any nested saves in
        // one step.
        int count = c.save();
        // The OR is nonzero when either scroll offset is, and shifting by the negative offsets
        // draws the visible content at the origin.
        if ((view.getScrollX() | view.getScrollY()) != 0) {
            c.translate(-view.getScrollX(), -view.getScrollY());
        }
        if (view instanceof FlippingContainer) {
            FlippingContainer container = (FlippingContainer) view;
            // A freshly created child is measured at the container's current size with exact
            // specs, then laid out before drawing.
            if (container.ensureChild()) {
                // A newly generated child has not been laid out yet
                view.measure(
                        View.MeasureSpec.makeMeasureSpec(view.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), View.MeasureSpec.EXACTLY)
                );
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            }
            View child = container.child;
            if (child instanceof SectionPage) {
                SectionPage s = (SectionPage) child;
                s.draw(c);

                // Normally SectionPages have an overlay that is drawn over the
                // view, and we need to draw this here as well.
                FlippingContainer fc = (FlippingContainer) s.getParent();
                if (s.scrubber != null) {
                    SectionScrubber scrubber = s.scrubber;
                    int position = fc.position;

                    FlipboardManager.checkUiThread("SectionScrubber:drawForPage");
                    if (scrubber.audioButton.getVisibility() == View.VISIBLE) {
                        c.save();
                        c.translate(scrubber.audioButton.getLeft(), scrubber.audioButton.getTop());
                        scrubber.audioButton.draw(c);
                        c.restore();
                    }
                    if (scrubber.leftLabel.getVisibility() != View.GONE) {
                        c.save();
                        c.translate(scrubber.leftLabel.getLeft(), scrubber.leftLabel.getTop());
                        scrubber.leftLabel.draw(c);
                        c.restore();
                    }
                    if (scrubber.rightLabel.getVisibility() != View.GONE) {
                        c.save();
                        c.translate(scrubber.rightLabel.getLeft(), scrubber.rightLabel.getTop());
                        scrubber.rightLabel.draw(c);
                        c.restore();
                    }
                    if (scrubber.composeButton.getVisibility() != View.GONE) {
                        c.save();
                        c.translate(scrubber.composeButton.getLeft(), scrubber.composeButton.getTop());
                        scrubber.composeButton.draw(c);
                        c.restore();
                    }
                    // The seek bar is drawn at this container's page position, then the scrubber's
                    // own position is put back so the on-screen scrubber is unchanged.
                    int oldPosition = scrubber.position;
                    scrubber.setPosition(position);
                    c.save();
                    c.translate(scrubber.seekBar.getLeft(), scrubber.seekBar.getTop());
                    scrubber.seekBar.draw(c);
                    scrubber.setPosition(oldPosition);
                    c.restore();
                }
            } else {
                child.draw(c);
            }
        } else {
            view.draw(c);
        }

        if (log.enabled) {
            Paint p = new Paint();
            p.setColor(0x25FF0000);
            c.drawRect(2, 2, 40, 40, p);
        }
        c.restoreToCount(count);

        // If the backing array is currently accessible, we'll use that directly.
        if (byteBuffer != null) {
            // Rewinding is needed because copyPixelsToBuffer advances the position, so without it
            // a second draw would overrun the buffer.
            byteBuffer.rewind();
            bitmap.copyPixelsToBuffer(byteBuffer);
            pixelBuffer = byteBuffer.array();
        }
    }

    /**
     * Each call returns a new wrapper at position 0 over the same array, whose contents change on
     * the next drawView. On the copy path it is null until drawView has run once.
     */
    public final ByteBuffer getBuffer() {
        if (pixelBuffer != null) {
            return ByteBuffer.wrap(pixelBuffer);
        } else {
            if (!nullBufferWarned) {
                nullBufferWarned = true;
                UsageLogger.logEvent(UsageEvent$EventAction.unwanted, "flipping_bitmap_null_buffer");
            }
            return null;
        }
    }

    /** Draws the contents of the bitmap into a bitmap that is a different size. */
    public final Bitmap getTransformedBitmap(Matrix transform) {
        // Crops to the last drawn width and height before applying the matrix. The true flag
        // filters the pixels when scaling.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, transform, true);
    }
}
