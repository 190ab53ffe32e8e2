/*
 * Turns horizontal drags on one view into a swipe-to-dismiss gesture. A down event records the
 * start point and pauses the callbacks' timer. Move events decide whether the gesture is a swipe,
 * then slide and fade the view. Up either animates the view off-screen and calls onDismiss or
 * slides it back, while cancel always slides it back. Up and cancel resume the timer and reset the
 * shared drag state, and a VelocityTracker exists only from down until up or cancel.
 */
package com.nispok.snackbar.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A TouchListener that enables swipe to dismiss for a given view.
 */
public final class SwipeDismissTouchListener implements View.OnTouchListener {
    // Cached ViewConfiguration and system-wide constant values
    private int mSlop;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    /**
     * Duration of the dismiss and snap-back animations, taken from the platform short-animation
     * setting.
     */
    private long mAnimationTime;

    // Fixed properties
    View mView;
    private int mViewWidth = 1; // 1 and not 0 to prevent dividing by zero
    private Object mToken;

    // Transient fields for animation
    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    private int mSwipingSlop;
    private VelocityTracker mVelocityTracker;
    private float mTranslationX;

    // Callbacks
    DismissCallbacks mCallbacks;

    /**
     * Creates a swipe-to-dismiss touch listener for the provided view.
     *
     * @param view The view to make dismissable.
     * @param callback The callback to trigger when the user has indicated that she would like to
     * dismiss this view.
     */
    public SwipeDismissTouchListener(View view, DismissCallbacks callback) {
        ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        mSlop = vc.getScaledTouchSlop();
        // A fling must be at least 16 times the platform minimum velocity to count.
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mAnimationTime = view.getContext().getResources().getInteger(
                android.R.integer.config_shortAnimTime);
        this.mView = view;
        this.mToken = null;
        this.mCallbacks = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        // offset because the view is translated during swipe
        motionEvent.offsetLocation(mTranslationX, 0);
        // The width is read on the first touch rather than in the constructor, and read again
        // while it is under 2, since a view not yet laid out reports 0.
        if (mViewWidth < 2) {
            mViewWidth = mView.getWidth();
        }

        int actionMasked = motionEvent.getActionMasked();
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN: {
                // Remember where the motion event started
                mDownX = motionEvent.getRawX();
                mDownY = motionEvent.getRawY();
                mCallbacks.pauseTimer(true);

                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(motionEvent);
                // Returning false leaves the view's own touch handling working until a swipe
                // starts.
                return false;
            }

            // Detect when the user's finger is lifted and, if needed,
            // animate the view back to its initial position or dismiss
            // the view if the swipe passed a certain threshold.
            case MotionEvent.ACTION_UP: {
                // With no preceding down event there is nothing to finish, so the up is ignored.
                if (mVelocityTracker == null) {
                    break;
                }

                mCallbacks.pauseTimer(false);
                float deltaX = motionEvent.getRawX() - mDownX;
                mVelocityTracker.addMovement(motionEvent);
                // Units of 1000 give velocities in pixels per second.
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = mVelocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(mVelocityTracker.getYVelocity());
                // A drag past half the width dismisses: with a width of 600, the drag must exceed
                // 300 pixels.
                boolean dismiss = false;
                boolean dismissRight = false;

                // If we've swiped more than half of the view...
                if (Math.abs(deltaX) > mViewWidth / 2 && mSwiping) {
                    // ... then dismiss!!
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (mMinFlingVelocity <= absVelocityX && absVelocityX <= mMaxFlingVelocity
                        && absVelocityY < absVelocityX
                        && absVelocityY < absVelocityX && mSwiping) {
                    // dismiss only if flinging in the same direction as dragging
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    // A fling dismisses only when its direction agrees with the drag, its
                    // horizontal speed is within range, and that speed exceeds the vertical speed.
                    // The view then leaves in the fling's direction.
                    dismissRight = mVelocityTracker.getXVelocity() > 0;
                }

                // The view slides a full width off in the chosen direction while fading out, and
                // onDismiss runs only when that animation ends.
                if (dismiss) {
                    // dismiss
                    mView.animate().translationX(dismissRight ? mViewWidth : -mViewWidth)
                            .alpha(0).setDuration(mAnimationTime)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    mCallbacks.onDismiss(mView);
                                }
                            });
                } else if (mSwiping) {
                    // cancel
                    mView.animate().translationX(0)
                            .alpha(1)
                            .setDuration(mAnimationTime)
                            .setListener(null);
                }
                // The tracker is recycled and the drag state zeroed so the next down starts fresh.
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                mTranslationX = 0;
                mDownX = 0;
                mDownY = 0;
                mSwiping = false;
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (mVelocityTracker == null) {
                    break;
                }

                mCallbacks.pauseTimer(false);
                // A cancelled gesture never dismisses; the view always animates back to its place
                // and full opacity.
                mView.animate().translationX(0).alpha(1)
                        .setDuration(mAnimationTime)
                        .setListener(null);
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mTranslationX = 0;
                mDownX = 0;
                mDownY = 0;
                mSwiping = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null) {
                    break;
                }

                mVelocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - mDownX;
                float deltaY = motionEvent.getRawY() - mDownY;
                // A swipe starts once the horizontal drag passes the touch slop and the vertical
                // drag is under half of it. With slop 16, a move of 40 across and 15 down
                // qualifies, but 40 across and 25 down does not.
                if (Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    mSwiping = true;
                    // The slop is subtracted from the translation below so the view does not jump
                    // by that amount when the swipe begins.
                    mSwipingSlop = (deltaX > 0 ? mSlop : -mSlop);
                    if (mView.getParent() != null) {
                        // Stops the parent, such as a scrolling list, from taking over the
                        // gesture.
                        mView.getParent().requestDisallowInterceptTouchEvent(true);
                    }

                    // Cancel the view's own touch handling
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    // The copy keeps the pointer index in the action bits, so the view sees a
                    // cancel for the same pointer.
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                            (motionEvent.getActionIndex()
                                    << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    mView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }

                if (mSwiping) {
                    mTranslationX = deltaX;
                    mView.setTranslationX(deltaX - mSwipingSlop);
                    // Opacity falls linearly to zero at half the width: with a width of 600, a
                    // drag of 150 gives alpha 0.5.
                    mView.setAlpha(Math.max(0f, Math.min(1f,
                            1f - 2f * Math.abs(deltaX) / mViewWidth)));
                    // Returning true consumes the move while swiping.
                    return true;
                }
                break;
            }
        }
        return false;
    }
}
