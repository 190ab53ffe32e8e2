/*
 * Acts when a row's fade-in starts after the row was swiped or dismissed. If unshown suggestions
 * remain, the same row view is refilled with the next link and nextRowIndex advances. Otherwise
 * the row is hidden and moved to the end of the list, and animatedCount grows so the parent draws
 * one divider fewer.
 */
package flipboard.gui.section.item;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class GenericSuggestedFollowItemView$1$1 extends AnimatorListenerAdapter {
  final GenericSuggestedFollowItemView$1 outerListener;

  GenericSuggestedFollowItemView$1$1(GenericSuggestedFollowItemView$1 outerListener, View view) {
    this.outerListener = outerListener;
    rowView = view;
  }

  @Override
  public final void onAnimationStart(Animator animation) {
    super.onAnimationStart(animation);
    // Example: with 8 links and 5 rows shown, nextRowIndex starts at 5, so three dismissals refill
    // rows with links 5, 6 and 7; the fourth finds 8 not below 8 and hides the row.
    if (!outerListener.view.sectionLinks.isEmpty() && outerListener.view.nextRowIndex < outerListener.view.sectionLinks.size()) {
      // replace row with next suggestion
      outerListener.view.getRowView(outerListener.view.nextRowIndex++, rowView);
    }
    else {
      // decrement row count
      outerListener.view.suggestedUserList.removeView(rowView);
      // Removing and re-adding puts the hidden row after the visible rows, so the first children
      // stay the visible ones that draw counts over.
      rowView.setVisibility(View.INVISIBLE);
      outerListener.view.suggestedUserList.addView(rowView);
      outerListener.view.animatedCount++;
      //update dividers
      outerListener.view.invalidate();
    }
  }

  final View rowView;
}
