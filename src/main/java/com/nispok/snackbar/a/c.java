package com.nispok.snackbar.a;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A TouchListener that enables swipe to dismiss for a given view.
 */
public final class c implements View.OnTouchListener {
    // Cached ViewConfiguration and system-wide constant values
    private int a;
    private int b;
    private int c;
    private long d;

    // Fixed properties
    View e;
    private int g = 1; // 1 and not 0 to prevent dividing by zero
    private Object l;

    // Transient fields for animation
    private float h;
    private float i;
    private boolean j;
    private int k;
    private VelocityTracker m;
    private float n;

    // Callbacks
    d f;

    /**
     * Creates a swipe-to-dismiss touch listener for the provided view.
     *
     * @param view The view to make dismissable.
     * @param callback The callback to trigger when the user has indicated that she would like to
     * dismiss this view.
     */
    public c(View view, d callback) {
        ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        a = vc.getScaledTouchSlop();
        b = vc.getScaledMinimumFlingVelocity() * 16;
        c = vc.getScaledMaximumFlingVelocity();
        d = view.getContext().getResources().getInteger(
                android.R.integer.config_shortAnimTime);
        this.e = view;
        this.l = null;
        this.f = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        // offset because the view is translated during swipe
        motionEvent.offsetLocation(n, 0);
        if (g < 2) {
            g = e.getWidth();
        }

        int actionMasked = motionEvent.getActionMasked();
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN: {
                // Remember where the motion event started
                h = motionEvent.getRawX();
                i = motionEvent.getRawY();
                f.a(true);

                m = VelocityTracker.obtain();
                m.addMovement(motionEvent);
                return false;
            }

            // Detect when the user's finger is lifted and, if needed,
            // animate the view back to its initial position or dismiss
            // the view if the swipe passed a certain threshold.
            case MotionEvent.ACTION_UP: {
                if (m == null) {
                    break;
                }

                f.a(false);
                float deltaX = motionEvent.getRawX() - h;
                m.addMovement(motionEvent);
                m.computeCurrentVelocity(1000);
                float velocityX = m.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(m.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;

                // If we've swiped more than half of the view...
                if (Math.abs(deltaX) > g / 2 && j) {
                    // ... then dismiss!!
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (b <= absVelocityX && absVelocityX <= c
                        && absVelocityY < absVelocityX
                        && absVelocityY < absVelocityX && j) {
                    // dismiss only if flinging in the same direction as dragging
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    dismissRight = m.getXVelocity() > 0;
                }

                if (dismiss) {
                    // dismiss
                    e.animate().translationX(dismissRight ? g : -g)
                            .alpha(0).setDuration(d)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    f.a(e);
                                }
                            });
                } else if (j) {
                    // cancel
                    e.animate().translationX(0)
                            .alpha(1)
                            .setDuration(d)
                            .setListener(null);
                }
                if (m != null) {
                    m.recycle();
                    m = null;
                }
                n = 0;
                h = 0;
                i = 0;
                j = false;
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (m == null) {
                    break;
                }

                f.a(false);
                e.animate().translationX(0).alpha(1)
                        .setDuration(d)
                        .setListener(null);
                m.recycle();
                m = null;
                n = 0;
                h = 0;
                i = 0;
                j = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (m == null) {
                    break;
                }

                m.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - h;
                float deltaY = motionEvent.getRawY() - i;
                if (Math.abs(deltaX) > a && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    j = true;
                    k = (deltaX > 0 ? a : -a);
                    if (e.getParent() != null) {
                        e.getParent().requestDisallowInterceptTouchEvent(true);
                    }

                    // Cancel the view's own touch handling
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                            (motionEvent.getActionIndex()
                                    << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    e.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }

                if (j) {
                    n = deltaX;
                    e.setTranslationX(deltaX - k);
                    e.setAlpha(Math.max(0f, Math.min(1f,
                            1f - 2f * Math.abs(deltaX) / g)));
                    return true;
                }
                break;
            }
        }
        return false;
    }
}
