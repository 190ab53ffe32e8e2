/*
 * Swipe behaviour for suggestion rows: canSwipe always allows a swipe, and onSwipeIn fades the row
 * back in with the swipe_fade_in animator. The GenericSuggestedFollowItemView$1$1 listener then
 * decides, when the animation starts, whether to refill the row or hide it.
 */
package flipboard.gui.section.item;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.swipe.SwipeListener;

final class GenericSuggestedFollowItemView$1 implements SwipeListener {
  final GenericSuggestedFollowItemView view;

  GenericSuggestedFollowItemView$1(GenericSuggestedFollowItemView view) {
    this.view = view;
  }

  @Override
  public final boolean canSwipe() {
    return true;
  }

  @Override
  public final void onSwipeIn(final View rowView) {
    // A new animator is loaded on each call, so fades on different rows do not share animation
    // state.
    final Animator fadeAnim = AnimatorInflater.loadAnimator(rowView.getContext(), R.animator.swipe_fade_in);
    fadeAnim.setTarget(rowView);
    fadeAnim.addListener(new GenericSuggestedFollowItemView$1$1(this, rowView));
    fadeAnim.start();
  }
}
