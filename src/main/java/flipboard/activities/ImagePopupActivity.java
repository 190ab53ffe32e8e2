/*
 * Pops an image out of its page into a zoomable full-screen view. onCreate checks the extras and
 * defers building ZoomLayout until the root has been laid out. The activity listens for zoom state
 * changes and closes itself once the image has settled back. Back triggers the zoom-out animation
 * instead of leaving at once.
 */
package flipboard.activities;

import android.graphics.Rect;
import android.os.Bundle;
import android.widget.FrameLayout;

import flipboard.gui.FLImageView;

/**
 * Lifts an image out of a page and zooms it to fill the screen (ZoomLayout): pinch, pan, double
 * tap, and a tap or drag to put it back. Extras: "extra_image_url", "extra_image_rect" (where the
 * image sat on the page, in pixels) and "extra_background_color" (the page colour, drawn over the
 * image's old spot).
 */
public class ImagePopupActivity extends FlipboardActivity implements ZoomStateListener {
    FrameLayout root;
    ZoomLayout zoomLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String imageUrl = getIntent().getStringExtra("extra_image_url");
        final Rect imageRect = getIntent().getParcelableExtra("extra_image_rect");
        // An empty rect has no size to animate from, so the screen closes without showing
        // anything.
        if (imageUrl == null || imageRect == null || imageRect.isEmpty()) {
            finish();
            return;
        }
        final int backgroundColor = getIntent().getIntExtra("extra_background_color", 0);
        root = new FrameLayout(this);
        setContentView(root);
        // The zoom needs the size of the screen, which is known once the root is laid out.
        root.post(new Runnable() {
            @Override
            public void run() {
                // The screen may have been closed before the posted runnable runs; building the
                // view then would be wasted.
                if (isFinishing()) {
                    return;
                }
                FLImageView image = new FLImageView(ImagePopupActivity.this);
                image.setImage(imageUrl);
                // Display.getRotation returns 0 to 3 for the four quarter turns, so multiplying by
                // 90 gives degrees. For example, ROTATION_90 (1) becomes 90.
                int rotation = getWindowManager().getDefaultDisplay().getRotation() * 90;
                zoomLayout = new ZoomLayout(root, image, imageRect, backgroundColor, rotation);
                // The listener is set before zoomIn starts, so no state change from the animation
                // is missed.
                zoomLayout.listener = ImagePopupActivity.this;
                root.addView(zoomLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                zoomLayout.zoomIn();
            }
        });
    }

    /** Once the image is back in its place the screen closes. */
    @Override
    public void onZoomStateChanged(ZoomLayout layout, int state) {
        if (state == 1) {
            finish();
            // Passing zero animations drops the system close transition, leaving the zoom-out as
            // the only motion seen.
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // While the zoom animates, or once the layout exists but is not zoomed, back is ignored.
        // Before the posted runnable has built the layout, back closes the screen normally.
        if (zoomLayout != null && zoomLayout.zoomed && !zoomLayout.animating) {
            zoomLayout.zoomOut();
        } else if (zoomLayout == null) {
            super.onBackPressed();
        }
    }

    @Override
    public final String getScreenName() {
        return "image_popup";
    }
}
