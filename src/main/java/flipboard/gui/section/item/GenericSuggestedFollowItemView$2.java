/*
 * Listener for the trailing "find more" row: canSwipe always returns false, so that row cannot be
 * swiped away, and onSwipeIn does nothing.
 */
package flipboard.gui.section.item;

import android.view.View;

import flipboard.gui.swipe.SwipeListener;

final class GenericSuggestedFollowItemView$2 implements SwipeListener {
  final GenericSuggestedFollowItemView view;

  GenericSuggestedFollowItemView$2(GenericSuggestedFollowItemView view) {
    this.view = view;
  }

  @Override
  public final boolean canSwipe() {
    return false;
  }

  @Override
  public final void onSwipeIn(View rowView) {
  }
}
