package flipboard.model;

import android.graphics.RectF;

import flipboard.json.JsonModel;

import java.util.List;

/**
 * One creative image plus its tappable hot spots; width and height are in source pixels.
 */
public class Ad$Asset extends JsonModel {
    public int height;
    public List<Ad$HotSpot> hot_spots;
    public int safe_zone;
    public String url;
    public int width;

    /**
     * Returns asset scale factor based on asset and given width and height.
     * @param viewWidth
     * @param viewHeight
     * @return the asset scale factor
     */
    public float getScaleFactor(int viewWidth, int viewHeight) {
        // Cover scale, the same formula getBestAssetToDisplay uses inline; a zero height or width
        // gives infinity or NaN.
        return (width * 1.0f) / height > (viewWidth * 1.0f) / viewHeight ? ((float) viewHeight) / ((float) height) : ((float) viewWidth) / ((float) width);
    }

    /**
     * Returns the screen coordinates of given {@link Ad$HotSpot} relative to given width and height.
     * @param hotSpot
     * @param scaleFactor
     * @param viewWidth
     * @param viewHeight
     * @return a {@link android.graphics.RectF} containing screen coordinates of hot spot
     */
    public RectF getHotspotScreenRectF(Ad$HotSpot hotSpot, float scaleFactor, int viewWidth, int viewHeight) {
        // Maps asset coordinates to view coordinates around the shared center, since cover scaling
        // crops both edges equally.
        float left = (viewWidth / 2.0f) + (((float) hotSpot.x) - (((float) width) / 2.0f)) * scaleFactor;
        float top = (viewHeight / 2.0f) + (((float) hotSpot.y) - (((float) height) / 2.0f)) * scaleFactor;
        return new RectF(left, top, (((float) hotSpot.width) * scaleFactor) + left, (((float) hotSpot.height) * scaleFactor) + top);
    }

    /**
     * Returns true if this asset can be completely filled by cropping to given width and height.
     * @param viewWidth
     * @param viewHeight
     * @param scaleFactor use {@link #getScaleFactor(int, int)} to get value specific to given width and height
     * @return true if asset can safely be cropped to given width and height
     */
    final boolean isSafeToCrop(int viewWidth, int viewHeight, float scaleFactor) {
        // Safe zone margin on each side, scaled, so both sides together allow twice that much
        // overflow.
        float buffer = (((float) safe_zone) * scaleFactor) * 2.0f;
        float diffX = (((float) width) * scaleFactor) - ((float) viewWidth);
        float diffY = (scaleFactor * ((float) height)) - ((float) viewHeight);
        // Overflow on each axis must fit within the margin; for a safe_zone of 10 at scale 2 that
        // is at most 40 pixels.
        return diffX <= buffer && diffY <= buffer;
    }
}
