/*
 * setAd picks the asset and loads its image, and bindSection and setVideoInfo store the section
 * and video that the tap handling needs. The single image child is measured and laid out to fill
 * the whole view. A tap goes from onTouchEvent through findHotSpot, which maps each hot spot to
 * screen space with the asset's scale factor for the current size, to openHotSpot, which tracks
 * the click and then opens either the video or the link. dispatchDraw uses the same mapping to
 * outline the hot spots, so the drawn and the tappable areas match.
 */
package flipboard.gui.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.model.Ad$Asset;
import flipboard.model.Ad$HotSpot;
import flipboard.model.Ad$VideoInfo;
import flipboard.model.FeedItem;
import flipboard.service.AdInfo;
import flipboard.service.FLAdManager;
import flipboard.service.Section;
import flipboard.util.VideoUtil;

/**
 * A full page ad inflated from item_ad: the ad's asset fills the page, cropped around its center,
 * and a tap on one of the asset's hot spots is tracked and opens its link, or the ad's video when
 * the hot spot supports one.
 */
public class AdItemView extends ViewGroup implements DetailItem {
    FLImageView imageView;
    AdInfo adInfo;
    Ad$Asset asset;
    Ad$VideoInfo videoInfo;
    Section section;
    FeedItem item;
    /**
     * Distance in pixels, from the platform, that a finger may move between down and up and still
     * count as a tap.
     */
    private final int touchSlop;
    /**
     * Where the current gesture went down; compared against the position on ACTION_UP.
     */
    private float downX;
    private float downY;
    /**
     * Red outline paint for the debug hot spot boxes.
     */
    private final Paint hitRectPaint = new Paint();

    public AdItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        hitRectPaint.setStyle(Paint.Style.STROKE);
        hitRectPaint.setColor(0xffff0000);
        setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (FLImageView) findViewById(R.id.image);
    }

    /**
     * Shows the ad in a page of the given size; an ad without a chosen asset gets the asset that
     * suits that size best.
     */
    public final void setAd(AdInfo adInfo, int width, int height) {
        this.adInfo = adInfo;
        // The ad's own chosen asset comes first. Otherwise the best asset for width x height is
        // requested. That may be null, and then no image loads and no hot spot can be hit.
        asset = adInfo.asset != null ? adInfo.asset : adInfo.ad.getBestAssetToDisplay(width, height, true);
        if (asset != null) {
            imageView.setImage(asset.url);
        }
    }

    public final void setVideoInfo(Ad$VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    @Override
    public void bindSection(Section section, FeedItem item) {
        this.section = section;
        this.item = item;
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    @Override
    public void setBlend(boolean blend) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The image is forced to exactly the page size, whatever the spec modes are.
        imageView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // The view takes the spec sizes as they are, even for an AT_MOST or UNSPECIFIED spec.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The image is placed at this view's own origin, because child coordinates are relative to
        // the parent.
        imageView.layout(0, 0, right - left, bottom - top);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Returning true on down is needed to receive the matching up event.
                return true;
            // Both axes must stay strictly under the slop. With a slop of 16 px, lifting 10 px
            // right and 3 px down is a tap, while lifting 16 px right is not.
            case MotionEvent.ACTION_UP:
                // Only a tap counts; a drag belongs to the flip.
                if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                    Ad$HotSpot hotSpot = findHotSpot(event.getX(), event.getY());
                    if (hotSpot != null) {
                        openHotSpot(hotSpot);
                        return true;
                    }
                }
                // A drag, or a tap outside every hot spot, falls through to the default handling.
                break;
        }
        return super.onTouchEvent(event);
    }

    private Ad$HotSpot findHotSpot(float x, float y) {
        // An asset without hot spots, or no asset at all, has nothing to hit.
        if (asset == null || asset.hot_spots == null) {
            return null;
        }
        // The scale is computed once per lookup for the current view size and applied to every hot
        // spot.
        float scale = asset.getScaleFactor(getWidth(), getHeight());
        // Hot spots are tried in list order and the first rectangle that contains the point wins,
        // so where two overlap the earlier one takes the tap.
        for (Ad$HotSpot hotSpot : asset.hot_spots) {
            RectF rect = asset.getHotspotScreenRectF(hotSpot, scale, getWidth(), getHeight());
            if (rect.contains(x, y)) {
                return hotSpot;
            }
        }
        return null;
    }

    private void openHotSpot(Ad$HotSpot hotSpot) {
        // The click is tracked before navigating, whichever target then opens.
        FLAdManager.trackClick(hotSpot.click_value, hotSpot.click_tracking_urls);
        // The video opens only when the hot spot allows it and setVideoInfo has supplied a video;
        // otherwise the hot spot's link is handled with the bound section.
        if (hotSpot.video_supported && videoInfo != null) {
            VideoUtil.openVideoAd(getContext(), videoInfo);
        } else {
            FLAdManager.handleAdLink(getContext(), section, hotSpot.click_url);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the outlines sit on top of the ad image.
        super.dispatchDraw(canvas);
        // Debug setting: outline the tappable areas.
        if (FLAdManager.shouldShowHitRects() && asset != null && asset.hot_spots != null) {
            float scale = asset.getScaleFactor(getWidth(), getHeight());
            for (Ad$HotSpot hotSpot : asset.hot_spots) {
                canvas.drawRect(asset.getHotspotScreenRectF(hotSpot, scale, getWidth(), getHeight()), hitRectPaint);
            }
        }
    }
}
