// Stand-in for the maker's BottomSheet library: BottomSheetLayout, a FrameLayout whose first child
// is the content and that shows a sheet view over it from the bottom edge. A shown sheet rises
// to its peek height, or all the way when it fits there; it can be expanded, dragged up and down,
// and dismissed by dragging it down, by a tap above it or by c(). A view transformer moves the
// content along with the sheet and says how much to dim it.
package com.flipboard.bottomsheet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

public class BottomSheetLayout extends FrameLayout {
    /**
     * There is no PREPARING state here, unlike the library's enum: a sheet that waits for its
     * first layout still counts as HIDDEN.
     */
    public enum State {
        HIDDEN,
        PEEKED,
        EXPANDED
    }

    /** The peek height, as a share of the layout's height. */
    private static final float PEEK_SHARE = 2f / 3f;
    private static final long ANIMATION_MS = 250;

    private State state = State.HIDDEN;
    private View sheetView;
    private f viewTransformer;
    private f defaultViewTransformer;
    private e onSheetDismissedListener;
    private d onSheetStateChangeListener;
    private float sheetTranslation;
    private boolean pendingShow;
    private ValueAnimator animator;
    private final Paint dimPaint = new Paint();

    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private float downTranslation;
    private boolean dragging;
    private boolean touchAboveSheet;

    public BottomSheetLayout(Context context) {
        this(context, null);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        dimPaint.setColor(Color.BLACK);
    }

    /** Shows the sheet view with the default view transformer. */
    public void a(View sheet) {
        a(sheet, null, null);
    }

    /** Shows the sheet view; the transformer (or the default one) moves the content, the listener hears the dismissal. */
    public void a(View sheet, f transformer, e dismissedListener) {
        if (sheetView != null) {
            // An old sheet is removed at once, with no animation, and its dismissed listener is
            // told before the new sheet goes in; the library animates the old sheet away first.
            removeSheet();
        }
        sheetView = sheet;
        viewTransformer = transformer != null ? transformer : defaultViewTransformer;
        onSheetDismissedListener = dismissedListener;
        LayoutParams params = sheet.getLayoutParams() instanceof LayoutParams
                ? (LayoutParams) sheet.getLayoutParams()
                : new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        sheetTranslation = 0;
        sheet.setTranslationY(getHeight());
        addView(sheet, params);
        pendingShow = true;
    }

    /** Expands the shown sheet to its full height. */
    public void a() {
        if (sheetView != null && !pendingShow) {
            animateTo(maxSheetTranslation(), State.EXPANDED);
        }
    }

    /** Dismisses the shown sheet: it goes down, is removed, and the dismissed listener is told. */
    public void c() {
        if (sheetView == null) {
            return;
        }
        if (pendingShow || sheetTranslation == 0) {
            removeSheet();
            return;
        }
        cancelAnimation();
        animator = ValueAnimator.ofFloat(sheetTranslation, 0);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSheetTranslation((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    removeSheet();
                }
            }
        });
        animator.start();
    }

    /** Whether a sheet is shown (peeked or expanded). */
    public boolean d() {
        // Right after a(sheet) and before the next layout, this gives false here, while the
        // library, which is in PREPARING then, reports a sheet as shown.
        return state != State.HIDDEN;
    }

    /** Whether a sheet is shown. */
    public boolean isShowing() {
        return d();
    }

    public State getState() {
        return state;
    }

    /** How far a peeking sheet is pulled up from the bottom edge. */
    public float getPeekSheetTranslation() {
        return Math.min(getHeight() * PEEK_SHARE, maxSheetTranslation());
    }

    public void setOnSheetStateChangeListener(d listener) {
        onSheetStateChangeListener = listener;
    }

    /** The transformer used for sheets shown without one; null for none. */
    public void setDefaultViewTransformer(f transformer) {
        defaultViewTransformer = transformer;
    }

    private float maxSheetTranslation() {
        return sheetView == null ? getHeight() : Math.min(sheetView.getHeight(), getHeight());
    }

    private View contentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != sheetView) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (sheetView == null) {
            return;
        }
        if (pendingShow) {
            pendingShow = false;
            setSheetTranslation(0);
            float peek = getPeekSheetTranslation();
            animateTo(peek, peek >= maxSheetTranslation() ? State.EXPANDED : State.PEEKED);
        } else {
            setSheetTranslation(Math.min(sheetTranslation, maxSheetTranslation()));
        }
    }

    private void setSheetTranslation(float translation) {
        sheetTranslation = translation;
        if (sheetView != null) {
            sheetView.setTranslationY(sheetView.getHeight() - translation);
        }
        View content = contentView();
        if (content != null && viewTransformer != null) {
            viewTransformer.a(translation, getPeekSheetTranslation(), this, content);
        }
        invalidate();
    }

    private void setState(State newState) {
        if (state != newState) {
            state = newState;
            if (onSheetStateChangeListener != null) {
                onSheetStateChangeListener.a(newState);
            }
        }
    }

    private void animateTo(float translation, State newState) {
        cancelAnimation();
        setState(newState);
        animator = ValueAnimator.ofFloat(sheetTranslation, translation);
        animator.setDuration(ANIMATION_MS);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSheetTranslation((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /** Takes the sheet away at once, puts the content back and tells the listeners. */
    private void removeSheet() {
        cancelAnimation();
        View sheet = sheetView;
        e dismissedListener = onSheetDismissedListener;
        setSheetTranslation(0);
        sheetView = null;
        viewTransformer = null;
        onSheetDismissedListener = null;
        pendingShow = false;
        removeView(sheet);
        setState(State.HIDDEN);
        if (dismissedListener != null) {
            dismissedListener.a(this);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child == sheetView && viewTransformer != null && sheetTranslation > 0) {
            float dim = viewTransformer.a(sheetTranslation, maxSheetTranslation(), getPeekSheetTranslation(), this);
            if (dim > 0) {
                dimPaint.setAlpha((int) (255 * Math.min(dim, 1f)));
                canvas.drawRect(0, 0, getWidth(), getHeight() - sheetTranslation, dimPaint);
            }
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (sheetView == null || pendingShow) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                return touchAboveSheet;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(event);
                float dy = downY - event.getY();
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(event.getX() - downX)) {
                    boolean down = dy < 0;
                    if (state == State.EXPANDED && (!down || canScrollUp(sheetView, event.getX(), event.getY()))) {
                        return false;
                    }
                    dragging = true;
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                recycleVelocityTracker();
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sheetView == null || pendingShow) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(event);
                float dy = downY - event.getY();
                if (!dragging && Math.abs(dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    cancelAnimation();
                    setSheetTranslation(Math.max(0, Math.min(maxSheetTranslation(), downTranslation + dy)));
                }
                return true;
            case MotionEvent.ACTION_UP:
                trackVelocity(event);
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    settle(-velocityTracker.getYVelocity());
                } else if (touchAboveSheet) {
                    c();
                }
                dragging = false;
                recycleVelocityTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    settle(0);
                }
                dragging = false;
                recycleVelocityTracker();
                return true;
            default:
                return true;
        }
    }

    private void startTouch(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        downTranslation = sheetTranslation;
        dragging = false;
        touchAboveSheet = event.getY() < getHeight() - sheetTranslation;
        recycleVelocityTracker();
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
    }

    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /** After a drag: a fling goes on in its direction, else the sheet goes to the nearest rest place. */
    private void settle(float upVelocity) {
        float peek = getPeekSheetTranslation();
        float max = maxSheetTranslation();
        if (upVelocity > minFlingVelocity) {
            if (sheetTranslation < peek && peek < max) {
                animateTo(peek, State.PEEKED);
            } else {
                animateTo(max, State.EXPANDED);
            }
        } else if (upVelocity < -minFlingVelocity) {
            if (sheetTranslation > peek && peek < max) {
                animateTo(peek, State.PEEKED);
            } else {
                c();
            }
        } else if (sheetTranslation < peek / 2) {
            c();
        } else if (peek >= max || sheetTranslation < (peek + max) / 2) {
            animateTo(peek, peek >= max ? State.EXPANDED : State.PEEKED);
        } else {
            animateTo(max, State.EXPANDED);
        }
    }

    /** Whether a view under the point (in its parent's coordinates) can still scroll its content up. */
    private boolean canScrollUp(View view, float x, float y) {
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            float localX = x - view.getLeft() - view.getTranslationX() + view.getScrollX();
            float localY = y - view.getTop() - view.getTranslationY() + view.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE
                        && localX >= child.getLeft() && localX < child.getRight()
                        && localY >= child.getTop() && localY < child.getBottom()
                        && canScrollUp(child, localX, localY)) {
                    return true;
                }
            }
        }
        return false;
    }
}
