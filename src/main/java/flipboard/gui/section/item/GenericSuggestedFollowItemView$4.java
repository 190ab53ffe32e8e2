/*
 * Handles a tap on a row's follow button. It fades the row out after a 300 ms delay. Once the fade
 * ends, it hands the row to the parent's swipeListener, which fades the row back in, either filled
 * with the next suggestion or hidden. The pagebox_tap usage event with action subscribe is logged
 * right at the tap, not after the animation.
 */
package flipboard.gui.section.item;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import flipboard.app.R;
import flipboard.model.FeedSectionLink;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$EventAction;

final class GenericSuggestedFollowItemView$4 implements View.OnClickListener {
  final GenericSuggestedFollowItemView outerView;

  /**
   * rowView and link are captured on each getRowView call, so a reused row gets a new listener
   * holding the link it now shows.
   */
  GenericSuggestedFollowItemView$4(GenericSuggestedFollowItemView outerView, View view, FeedSectionLink feedSectionLink) {
    this.outerView = outerView;
    rowView = view;
    link = feedSectionLink;
  }

  @Override
  public final void onClick(View v) {
    // Animate the row to go away
    final Animator fadeAnim = AnimatorInflater.loadAnimator(v.getContext(), R.animator.swipe_fade_out);
    fadeAnim.setTarget(rowView);
    fadeAnim.setStartDelay(300L);
    fadeAnim.addListener(new AnimatorListenerAdapter() {
      @Override
      public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Going through the swipe path makes a followed row leave the list in the same way as a
        // swiped one.
        outerView.swipeListener.onSwipeIn(rowView);
      }
    });

    fadeAnim.start();

    GenericSuggestedFollowItemView.logPageboxTap(outerView, link.remoteid, UsageEvent$EventAction.subscribe);
  }

  final View rowView;
  final FeedSectionLink link;
}
