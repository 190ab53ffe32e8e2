/*
 * Overlay that lifts a view out of its parent and zooms it to fill the screen. The constructor
 * centres the target in the overlay, offsets it back over its original bounds and computes the
 * scale that fits it to the parent. zoomIn animates it to the centre, the fitted scale and the
 * current rotation while a backdrop fades in, and zoomOut reverses all of this back to the
 * original spot. While zoomed in, an orientation listener snaps the rotation to quarter turns and
 * refits the scale, and touches are fed to a chain of four listeners. zoomIn reports codes 2 then
 * 0 to the ZoomStateListener, and zoomOut reports 3 then 1.
 */
package flipboard.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import flipboard.gui.TouchListenerChain;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"ViewConstructor"})
final class ZoomLayout extends FrameLayout {
    // Backdrop behind the target; its alpha animates from 0 to 1 on zoom in and back to 0 on zoom
    // out.
    final View backdrop;
    private final Paint backgroundPaint;
    // Scale that fits the target to the parent at the current rotation; it is recomputed whenever
    // the rotation changes.
    float scale;
    // Set when a zoom-in animation ends and cleared when a zoom-out animation ends.
    boolean zoomed;
    // The target's bounds in the parent before zooming, also painted with the parent's background
    // colour while zoomed or animating.
    final Rect originalBounds;
    final View parent;
    final View target;
    final float touchSlop;
    // Height divided by width of the original bounds, used to decide which side of the parent
    // limits the fit.
    final float aspectRatio;
    ZoomStateListener listener;
    private final OnTouchListener touchListener;
    // True while a zoom animation runs; onTouchEvent ignores touches during that time.
    boolean animating;
    private final OrientationEventListener orientationListener;
    // The last snapped orientation readings, at most ten, oldest first.
    List<Integer> orientationHistory = new ArrayList();
    // Target rotation in degrees, a multiple of 90 from -180 to 180, starting at 0.
    int rotation;
    // Translation that moves the centred target back over its original bounds; the Y value below
    // does the same vertically.
    private final int originX;
    private final int originY;

    class RotationListener extends OrientationEventListener {
        /**
         * Degrees subtracted from every reading before snapping, taken from the constructor's
         * relativeRotation.
         */
        final int rotationOffset;

        RotationListener(Context context, int rotationOffset) {
            super(context);
            this.rotationOffset = rotationOffset;
        }

        @Override
        public final void onOrientationChanged(int orientation) {
            // Rounds the reading to the nearest quarter turn, negates it and subtracts the offset;
            // with offset 0, a reading of 80 gives -90, and a reading of 350 rounds to 360 and
            // gives -360 % 360 = 0.
            int nearest = ((-(Math.round(((float) orientation) / 90.0f) * 90)) - rotationOffset) % 360;
            // Java's % keeps the sign, so the result is folded into -180..180; for example, offset
            // 90 and reading 180 give -270, which becomes 90.
            if (nearest > 180) {
                nearest -= 360;
            } else if (nearest < -180) {
                nearest += 360;
            }
            ZoomLayout.this.orientationHistory.add(Integer.valueOf(nearest));
            // Dropping the oldest entry caps the history at ten, so a rotation change needs every
            // stored reading to agree with it.
            if (ZoomLayout.this.orientationHistory.size() > 10) {
                ZoomLayout.this.orientationHistory.remove(0);
            }
            if (ZoomLayout.this.rotation != nearest) {
                // Only rotate once every recent reading agrees on the new orientation
                boolean stable = true;
                for (Integer entry : ZoomLayout.this.orientationHistory) {
                    if (!entry.equals(nearest)) {
                        stable = false;
                        break;
                    }
                }
                if (stable) {
                    ZoomLayout.this.rotation = nearest;
                    // Upright or upside down, the fit is as in the constructor; sideways, the
                    // target's width lies along the parent's height, so the sides swap. For
                    // example, 400x300 in 1080x1920 turned sideways gives 0.75*1920 = 1440, which
                    // is not below 1080, so scale = 1080/300 = 3.6.
                    if (ZoomLayout.this.rotation % 180 == 0) {
                        if (ZoomLayout.this.aspectRatio * ((float) ZoomLayout.this.parent.getWidth()) < ((float) ZoomLayout.this.parent.getHeight())) {
                            ZoomLayout.this.scale = ((float) ZoomLayout.this.parent.getWidth()) / ((float) originalBounds.width());
                        } else {
                            ZoomLayout.this.scale = ((float) ZoomLayout.this.parent.getHeight()) / ((float) originalBounds.height());
                        }
                    } else if (ZoomLayout.this.aspectRatio * ((float) ZoomLayout.this.parent.getHeight()) < ((float) ZoomLayout.this.parent.getWidth())) {
                        ZoomLayout.this.scale = ((float) ZoomLayout.this.parent.getHeight()) / ((float) originalBounds.width());
                    } else {
                        ZoomLayout.this.scale = ((float) ZoomLayout.this.parent.getWidth()) / ((float) originalBounds.height());
                    }
                    // Re-running zoomIn animates from the current state to the new rotation and
                    // scale.
                    ZoomLayout.this.zoomIn();
                }
            }
        }
    }

    class ZoomInEndListener extends AnimatorListenerAdapter {
        ZoomInEndListener() {
        }

        @Override
        public final void onAnimationEnd(Animator animation) {
            ZoomLayout.this.zoomed = true;
            ZoomLayout.this.animating = false;
            // Reports 0 once zooming in has settled; from here on onTouchEvent passes touches to
            // the chain.
            ZoomLayout.this.listener.onZoomStateChanged(ZoomLayout.this, 0);
        }
    }

    class ZoomOutEndListener extends AnimatorListenerAdapter {
        ZoomOutEndListener() {
        }

        @Override
        public final void onAnimationEnd(Animator animation) {
            // The target is hidden again at rest, as the constructor left it.
            ZoomLayout.this.target.setVisibility(View.INVISIBLE);
            ZoomLayout.this.animating = false;
            ZoomLayout.this.zoomed = false;
            ZoomLayout.this.listener.onZoomStateChanged(ZoomLayout.this, 1);
        }
    }

    /** Moves the target, damping any movement past the edges it may be panned within. */
    static void applyResistedTranslation(ZoomLayout layout, float translationX, float translationY) {
        // The pan limit is half the amount by which the scaled target overflows the layout, and
        // zero if it fits. For example, a 1000 px wide target at scale 2 in a 1080 px layout gives
        // limits of ±460. When turned sideways, the target's width and height swap roles.
        boolean sideways = layout.rotation % 180 != 0;
        float maxX = Math.max(0.0f, ((((float) (sideways ? layout.target.getHeight() : layout.target.getWidth())) * layout.target.getScaleX()) - ((float) layout.getWidth())) / 2.0f);
        float minX = -maxX;
        float maxY = Math.max(0.0f, ((((float) (sideways ? layout.target.getWidth() : layout.target.getHeight())) * layout.target.getScaleY()) - ((float) layout.getHeight())) / 2.0f);
        float minY = -maxY;
        // Overshoot past a limit moves at a fifth of the requested amount; with maxX 460, a
        // requested 560 lands at 460 + 100/5 = 480.
        if (translationX > maxX) {
            translationX = maxX + ((translationX - maxX) / 5.0f);
        } else if (translationX < minX) {
            translationX = minX - ((minX - translationX) / 5.0f);
        }
        if (translationY > maxY) {
            translationY = maxY + ((translationY - maxY) / 5.0f);
        } else if (translationY < minY) {
            translationY = minY - ((minY - translationY) / 5.0f);
        }
        layout.target.setTranslationX(translationX);
        layout.target.setTranslationY(translationY);
    }

    /** Animates the target back inside the edges it may be panned within. */
    static void settleTranslation(ZoomLayout layout) {
        boolean sideways = layout.rotation % 180 != 0;
        float maxX = Math.max(0.0f, ((((float) (sideways ? layout.target.getHeight() : layout.target.getWidth())) * layout.target.getScaleX()) - ((float) layout.getWidth())) / 2.0f);
        float minX = -maxX;
        float maxY = Math.max(0.0f, ((((float) (sideways ? layout.target.getWidth() : layout.target.getHeight())) * layout.target.getScaleY()) - ((float) layout.getHeight())) / 2.0f);
        float minY = -maxY;
        // Limits are computed as in applyResistedTranslation, and each axis animates only when it
        // is out of bounds, to the nearer edge.
        if (layout.target.getTranslationX() > maxX) {
            startAnimation(ObjectAnimator.ofFloat(layout.target, TRANSLATION_X, new float[]{maxX}));
        } else if (layout.target.getTranslationX() < minX) {
            startAnimation(ObjectAnimator.ofFloat(layout.target, TRANSLATION_X, new float[]{minX}));
        }
        if (layout.target.getTranslationY() > maxY) {
            startAnimation(ObjectAnimator.ofFloat(layout.target, TRANSLATION_Y, new float[]{maxY}));
        } else if (layout.target.getTranslationY() < minY) {
            startAnimation(ObjectAnimator.ofFloat(layout.target, TRANSLATION_Y, new float[]{minY}));
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // While zoomed or animating, the target's original spot is covered with the parent's
        // background colour.
        if (this.zoomed || this.animating) {
            canvas.drawRect(this.originalBounds, this.backgroundPaint);
        }
    }

    public ZoomLayout(ViewGroup parent, View target, Rect originalBounds, int parentBackgroundColor, int relativeRotation) {
        super(target.getContext());
        this.parent = parent;
        this.target = target;
        this.originalBounds = originalBounds;
        this.backdrop = new View(getContext());
        this.backdrop.setBackgroundColor(-16777216);
        this.backdrop.setAlpha(0.0f);
        addView(this.backdrop);
        LayoutParams lp = new LayoutParams(originalBounds.width(), originalBounds.height());
        // 17 is Gravity.CENTER, so the target sits centred at its original size.
        lp.gravity = 17;
        addView(target, lp);
        // The offset from the centred spot back to the original bounds; a 400 px wide target at
        // left 100 in a 1080 px parent is centred at 340, so originX is -240.
        this.originX = originalBounds.left - ((parent.getWidth() / 2) - (originalBounds.width() / 2));
        this.originY = originalBounds.top - ((parent.getHeight() / 2) - (originalBounds.height() / 2));
        target.setTranslationX((float) this.originX);
        target.setTranslationY((float) this.originY);
        target.setVisibility(View.INVISIBLE);
        this.aspectRatio = ((float) originalBounds.height()) / ((float) originalBounds.width());
        // Fits to width if the target scaled to the parent's width stays shorter than the parent,
        // else fits to height; for 400x300 in 1080x1920, 0.75*1080 = 810 < 1920, so scale =
        // 1080/400 = 2.7.
        if (this.aspectRatio * ((float) parent.getWidth()) < ((float) parent.getHeight())) {
            this.scale = ((float) parent.getWidth()) / ((float) originalBounds.width());
        } else {
            this.scale = ((float) parent.getHeight()) / ((float) originalBounds.height());
        }
        this.backgroundPaint = new Paint();
        this.backgroundPaint.setColor(parentBackgroundColor);
        // ViewGroups skip onDraw by default, and this enables the background rectangle.
        setWillNotDraw(false);
        // Five times the system touch slop, so ZoomTouchListener starts a drag only after a
        // deliberate move.
        this.touchSlop = (float) (ViewConfiguration.get(getContext()).getScaledTouchSlop() * 5);
        this.touchListener = new TouchListenerChain(new ZoomPreTouchListener(this), new ZoomGestureListener(this, (byte) 0), new ZoomTouchListener(this), new ZoomPostTouchListener(this));
        this.rotation = 0;
        // Created here but enabled only between zoomIn and zoomOut.
        this.orientationListener = new RotationListener(getContext(), relativeRotation);
    }

    @TargetApi(21)
    public final void zoomIn() {
        // listener must be set before zoomIn runs, because it is used without a null check.
        this.listener.onZoomStateChanged(this, 2);
        this.target.setVisibility(View.VISIBLE);
        float density = getResources().getDisplayMetrics().density;
        // Set here and cleared by ZoomInEndListener, so touches are ignored for the whole
        // animation.
        this.animating = true;
        startAnimation(ObjectAnimator.ofFloat(this.backdrop, ALPHA, new float[]{1.0f}));
        // Elevation is animated only from API 21, where TRANSLATION_Z exists.
        if (Build.VERSION.SDK_INT >= 21) {
            startAnimation(ObjectAnimator.ofFloat(this.target, TRANSLATION_Z, new float[]{33.0f * density}));
        }
        startAnimation(ObjectAnimator.ofFloat(this.target, ROTATION, new float[]{(float) this.rotation}));
        startAnimation(ObjectAnimator.ofFloat(this.target, TRANSLATION_X, new float[]{0.0f}));
        startAnimation(ObjectAnimator.ofFloat(this.target, TRANSLATION_Y, new float[]{0.0f}));
        startAnimation(ObjectAnimator.ofFloat(this.target, SCALE_X, new float[]{this.scale}));
        // The end listener is attached to the last animator only; every animator shares the 500 ms
        // duration, so they finish together.
        startAnimation(ObjectAnimator.ofFloat(this.target, SCALE_Y, new float[]{this.scale})).addListener(new ZoomInEndListener());
        this.orientationListener.enable();
    }

    @TargetApi(21)
    public final void zoomOut() {
        this.listener.onZoomStateChanged(this, 3);
        this.animating = true;
        startAnimation(ObjectAnimator.ofFloat(this.backdrop, ALPHA, new float[]{0.0f}));
        if (Build.VERSION.SDK_INT >= 21) {
            startAnimation(ObjectAnimator.ofFloat(this.target, TRANSLATION_Z, new float[]{0.0f}));
        }
        startAnimation(ObjectAnimator.ofFloat(this.target, ROTATION, new float[]{0.0f}));
        startAnimation(ObjectAnimator.ofFloat(this.target, SCALE_X, new float[]{1.0f}));
        startAnimation(ObjectAnimator.ofFloat(this.target, SCALE_Y, new float[]{1.0f}));
        startAnimation(ObjectAnimator.ofFloat(this.target, TRANSLATION_X, new float[]{(float) this.originX}));
        startAnimation(ObjectAnimator.ofFloat(this.target, TRANSLATION_Y, new float[]{(float) this.originY})).addListener(new ZoomOutEndListener());
        // Stops rotation tracking, so a change in orientation cannot zoom the target back in.
        this.orientationListener.disable();
    }

    static ObjectAnimator startAnimation(ObjectAnimator animator) {
        // Every zoom animation runs 500 ms with strong deceleration; the animator is returned so
        // callers can attach listeners.
        animator.setDuration(500);
        animator.setInterpolator(new DecelerateInterpolator(3.0f));
        animator.start();
        return animator;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes every touch from the children, so onTouchEvent sees whole gestures.
        return true;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Touches are not consumed before zooming in has settled or while any zoom animation runs.
        if (this.zoomed && !this.animating) {
            this.touchListener.onTouch(this, event);
            return true;
        }
        return false;
    }
}
