/*
 * Shows one image with an optional title and lets the user pan, pinch-zoom and double-tap to zoom
 * it. onTouch runs a state machine in touchMode and rebuilds imageMatrix on each move as
 * startMatrix plus the gesture offset, so that baseline is re-captured whenever a finger goes down
 * or up. snapToBounds and animateMatrix pull the same matrix back to between 1x and 5x with the
 * image covering the view. A lone tap not followed by another within 250 ms asks the hosting
 * activity to go back.
 */
package flipboard.gui.item;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLImageView$Align;
import flipboard.gui.TextDisplay;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.StringUtil;
import flipboard.util.Log;

import java.util.TimerTask;

public final class ImageDetailView extends DetailItemView implements View.OnTouchListener {
    public static final Log log = Log.getLog("imagedetail");
    /**
     * This class only ever resets, copies, scales and translates it, so m[0] is the scale and
     * m[2], m[5] the translation.
     */
    Matrix imageMatrix = new Matrix();
    Matrix startMatrix = new Matrix();
    String imageUrl;
    TimerTask tapTask;
    private final float animDuration = 200.0f;
    String title;
    private RectF cachedImageRect;
    PointF pinchMid = new PointF();
    PointF pinchStartMid = new PointF();
    float pinchStartSpan = 1.0f;
    PointF touchStart = new PointF();
    // 0 idle, 1 possible tap, 2 dragging, 3 pinching, 4 dragging after a pinch
    int touchMode = 0;
    FLImageView imageView;
    /**
     * Wall-clock time of the last first tap; a tap within 250 ms of it is a double tap.
     */
    long lastTapTime;
    long touchDownTime;

    public ImageDetailView(Context context, FeedItem i) {
        super(context, i);
        this.imageUrl = i.getLargestUrl();
        this.title = i != null ? i.title : null;
        // Must follow the imageUrl and title assignments, since onContentInflated reads both.
        inflateLayout();
    }

    public ImageDetailView(Context context, String imageUrl) {
        super(context, null);
        this.imageUrl = imageUrl;
        this.title = null;
        inflateLayout();
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.detail_item_image;
    }

    @Override
    protected final void onContentInflated() {
        this.imageView = (FLImageView) findViewById(R.id.image);
        this.imageView.setFade(true);
        this.imageView.setScaling(false);
        this.imageView.setImage(this.imageUrl);
        this.imageView.setOnTouchListener(this);
        this.imageView.setAlign(FLImageView$Align.FIT);
        // A non-null empty title hides the title view (8 is GONE); a null title leaves it as the
        // layout sets it.
        if (this.title != null) {
            TextDisplay titleTextDisplay = (TextDisplay) findViewById(R.id.title);
            if (this.title == null || this.title.length() <= 0) {
                titleTextDisplay.setVisibility(8);
            } else {
                titleTextDisplay.setText(this.title);
            }
        }
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // A third or later finger's events are left unconsumed, so gestures use at most two
        // pointers.
        if (event.getActionIndex() > 1) {
            return false;
        }
        int i = this.touchMode;
        // Masked codes: 0 down, 1 up, 2 move, 5 and 6 another finger down and up.
        int action = event.getAction() & 255;
        switch (action) {
            case 0:
                this.startMatrix.set(this.imageMatrix);
                this.touchStart.set(event.getX(), event.getY());
                this.touchDownTime = event.getEventTime();
                // After a drag or pinch the mode is still 2 or 4, so the new press starts as a
                // drag rather than a possible tap.
                if (this.touchMode == 3 || this.touchMode == 2 || this.touchMode == 4) {
                    this.touchMode = 2;
                    break;
                }
                this.touchMode = 1;
                break;
            case 1:
                // A tap is mode 1, or a drag-mode press under 200 ms and 50 px; anything else
                // animates back into bounds, keeping modes 2 and 4.
                if (!(this.touchMode == 1 || (this.touchMode == 2 && getTimeSinceTouchDown(event) < 200 && getDragDistance(event) < 50.0f))) {
                    if (!(this.touchMode == 2 || this.touchMode == 4)) {
                        this.touchMode = 0;
                    }
                    this.imageView.setImageMatrix(this.imageMatrix);
                    snapToBounds(true);
                    break;
                }
                this.touchMode = 0;
                // A tap 250 ms or more after the last first tap is deferred by 250 ms; a second
                // tap inside that window takes the double-tap path and cancels it.
                if (System.currentTimeMillis() - this.lastTapTime >= 250) {
                    // Single tap: act only if no second tap follows within 250 ms
                    this.lastTapTime = System.currentTimeMillis();
                    this.tapTask = new TimerTask() {
                        @Override
                        public final void run() {
                            FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    // The context is cast to FlipboardActivity, so this view needs
                                    // such a host; nothing happens unless it is resumed.
                                    FlipboardActivity activity = (FlipboardActivity) ImageDetailView.this.getContext();
                                    if (activity.resumed) {
                                        activity.onEdgeSwipeBack();
                                    }
                                }
                            });
                        }
                    };
                    FlipboardManager.sharedInstance.sharedTimer.schedule(this.tapTask, 250);
                    return true;
                }
                // Double tap: zoom to 4x around the tap point, or back to 1x
                float finalScale;
                float finalTranslateX;
                float finalTranslateY;
                float[] m = new float[9];
                this.imageMatrix.getValues(m);
                float scale = m[0];
                float tx = m[2];
                float ty = m[5];
                // Exactly 1x goes to 4x, any other scale back to 1x at the origin.
                if (scale == 1.0f) {
                    finalScale = 4.0f;
                } else {
                    finalScale = 1.0f;
                }
                if (scale == 1.0f) {
                    // Puts the tapped point at the view centre at 4x: width 1000, tap at x 300
                    // gives 500 - 300 * 4 = -700 before clamping.
                    finalTranslateX = event.getX();
                    finalTranslateX = clampX(((float) (getWidth() / 2)) - finalTranslateX / scale * 4.0f, 4.0f);
                } else {
                    finalTranslateX = 0.0f;
                }
                if (scale == 1.0f) {
                    finalTranslateY = event.getY();
                    finalTranslateY = clampY(((float) (getHeight() / 2)) - finalTranslateY / scale * 4.0f, 4.0f);
                } else {
                    finalTranslateY = 0.0f;
                }
                animateMatrix(scale, tx, ty, finalScale, finalTranslateX, finalTranslateY);
                this.tapTask.cancel();
                return true;
            case 2:
                // A possible tap becomes a drag once held 200 ms or moved 50 px.
                if (this.touchMode == 1 && (getTimeSinceTouchDown(event) >= 200 || getDragDistance(event) >= 50.0f)) {
                    this.touchMode = 2;
                }
                if (this.touchMode != 2 && this.touchMode != 4) {
                    if (this.touchMode != 3) {
                        break;
                    }
                    // Shift by the midpoint's movement, then scale about the current midpoint by
                    // the span ratio: 200 px apart at start and 300 px now gives 1.5x. Spans of 10
                    // px or less change nothing.
                    float pinchSpan = getPinchSpan(event);
                    if (pinchSpan > 10.0f) {
                        this.imageMatrix.set(this.startMatrix);
                        computeMidpoint(this.pinchMid, event);
                        this.imageMatrix.postTranslate(this.pinchMid.x - this.pinchStartMid.x, this.pinchMid.y - this.pinchStartMid.y);
                        float s = pinchSpan / this.pinchStartSpan;
                        this.imageMatrix.postScale(s, s, this.pinchMid.x, this.pinchMid.y);
                    }
                } else {
                    this.imageMatrix.set(this.startMatrix);
                    this.imageMatrix.postTranslate(event.getX(0) - this.touchStart.x, event.getY(0) - this.touchStart.y);
                }
                // Clamped without animation on every move, so the limits hold mid-gesture.
                snapToBounds(false);
                break;
            case 5:
                // Fingers more than 10 px apart start a pinch from the current matrix; closer ones
                // fall back to dragging.
                this.pinchStartSpan = getPinchSpan(event);
                if (this.pinchStartSpan > 10.0f) {
                    this.startMatrix.set(this.imageMatrix);
                    computeMidpoint(this.pinchStartMid, event);
                    this.touchStart.set(event.getX(), event.getY());
                    this.touchDownTime = event.getEventTime();
                    this.touchMode = 3;
                    break;
                }
                this.touchMode = 2;
                break;
            case 6:
                // A finger lifted mid-pinch turns the gesture into a drag from the remaining
                // pointer, index 1 if index 0 lifted, else 0; in later events it is index 0, which
                // the move case reads.
                if (this.touchMode == 3) {
                    this.touchMode = 4;
                    this.startMatrix.set(this.imageMatrix);
                    int i2 = 0;
                    if (event.getActionIndex() == 0) {
                        i2 = 1;
                    }
                    this.touchStart.set(event.getX(i2), event.getY(i2));
                    this.touchDownTime = event.getEventTime();
                    break;
                }
                break;
        }
        if (action != 2) {
            Object[] objArr = new Object[]{Integer.valueOf(action), Integer.valueOf(event.getActionIndex()), Integer.valueOf(i), Integer.valueOf(this.touchMode), Float.valueOf(this.imageMatrix.mapRadius(1.0f)), Float.valueOf(this.startMatrix.mapRadius(1.0f))};
        }
        this.imageView.setImageMatrix(this.imageMatrix);
        return true;
    }

    private RectF getImageRect() {
        // Computed on first use and reused afterwards; with no rect from the image view, the
        // view's own bounds are used.
        if (this.cachedImageRect == null) {
            this.cachedImageRect = this.imageView.getImageRect();
            if (this.cachedImageRect == null) {
                this.cachedImageRect = new RectF(0.0f, 0.0f, (float) getWidth(), (float) getHeight());
            }
        }
        return this.cachedImageRect;
    }

    // Keeps the scale between 1x and 5x and the image inside the view
    private void snapToBounds(boolean animate) {
        float newScale = 1.0f;
        float newTy = 0.0f;
        float newTx;
        float[] m = new float[9];
        this.imageMatrix.getValues(m);
        float scale = m[0];
        float tx = m[2];
        float ty = m[5];
        // At or below 1x the image returns to 1x at the origin.
        if (scale <= 1.0f) {
            newTx = 0.0f;
        } else if (scale > 5.0f) {
            // Above 5x, the image point under the view centre stays there at 5x: width 1000, scale
            // 10, tx -4500 gives dx 5000 and newTx 500 - 5000 / 10 * 5 = -2000 before clamping.
            float dx = ((float) (getWidth() / 2)) - tx;
            newTx = clampX(((float) (getWidth() / 2)) - dx / scale * 5.0f, 5.0f);
            float dy = ((float) (getHeight() / 2)) - ty;
            newTy = clampY(((float) (getHeight() / 2)) - dy / scale * 5.0f, 5.0f);
            newScale = 5.0f;
        } else {
            newTx = clampX(tx, scale);
            newTy = clampY(ty, scale);
            newScale = scale;
        }
        if (animate) {
            animateMatrix(scale, tx, ty, newScale, newTx, newTy);
            return;
        }
        this.imageMatrix.reset();
        this.imageMatrix.postScale(newScale, newScale);
        this.imageMatrix.postTranslate(newTx, newTy);
        this.imageView.setImageMatrix(this.imageMatrix);
    }

    private float clampX(float tx, float scale) {
        RectF imageRect = getImageRect();
        // The limits are the translations that put the scaled left edge at 0 and the right edge at
        // the view width: a rect from 0 to 1000 in a 1000-wide view at 4x gives 0 and -3000.
        return StringUtil.clamp(tx, (-scale) * imageRect.left, ((float) (getWidth() - 0)) - ((imageRect.left + imageRect.width()) * scale));
    }

    private float clampY(float ty, float scale) {
        RectF imageRect = getImageRect();
        // Same limits vertically, from the rect's top and bottom and the view height.
        return StringUtil.clamp(ty, (-scale) * imageRect.top, ((float) (getHeight() - 0)) - ((imageRect.top + imageRect.height()) * scale));
    }

    private void animateMatrix(final float startScale, final float startTx, final float startTy, final float endScale, final float endTx, final float endTy) {
        Object[] objArr = new Object[]{Float.valueOf(startTx), Float.valueOf(startTy), Float.valueOf(startScale), Float.valueOf(endTx), Float.valueOf(endTy), Float.valueOf(endScale)};
        // Nothing is posted when start and end match.
        if (endScale != startScale || endTx != startTx || endTy != startTy) {
            final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
            FlipboardManager.sharedInstance.post(new Runnable() {
                long startTime = System.currentTimeMillis();

                @Override
                public final void run() {
                    // Progress goes 0 to 1 over 200 ms and the eased value blends scale and
                    // translation: at 100 ms it is 0.5, so a 1x to 4x zoom draws at 2.5x.
                    float progress = Math.min(1.0f, ((float) (System.currentTimeMillis() - this.startTime)) / ImageDetailView.this.animDuration);
                    float overshoot = interpolator.getInterpolation(progress);
                    float deltaScaleX = (endScale - startScale) * overshoot;
                    float deltaTranslateX = (endTx - startTx) * overshoot;
                    float deltaTranslateY = overshoot * (endTy - startTy);
                    ImageDetailView.this.imageMatrix.reset();
                    ImageDetailView.this.imageMatrix.postScale(startScale + deltaScaleX, startScale + deltaScaleX);
                    ImageDetailView.this.imageMatrix.postTranslate(startTx + deltaTranslateX, startTy + deltaTranslateY);
                    ImageDetailView.this.imageView.setImageMatrix(ImageDetailView.this.imageMatrix);
                    // Re-posts itself until progress reaches 1, ending on the end values.
                    if (progress < 1.0f) {
                        FlipboardManager.sharedInstance.post(this);
                    }
                }
            });
        }
    }

    /**
     * Needs at least two pointers in the event.
     */
    private static float getPinchSpan(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((double) ((x * x) + (y * y)));
    }

    private static void computeMidpoint(PointF midpoint, MotionEvent event) {
        midpoint.set((event.getX(0) + event.getX(1)) / 2.0f, (event.getY(0) + event.getY(1)) / 2.0f);
    }

    private float getDragDistance(MotionEvent event) {
        float dx = event.getX(0) - this.touchStart.x;
        float dy = event.getY(0) - this.touchStart.y;
        return (float) Math.sqrt((double) ((dx * dx) + (dy * dy)));
    }

    private long getTimeSinceTouchDown(MotionEvent event) {
        return event.getEventTime() - this.touchDownTime;
    }
}
