/*
 * Opens the place to find more follows when the trailing row is tapped. In topic mode, which
 * setPagebox sets, it navigates to the "pagebox" fragment. Otherwise it starts
 * GenericFragmentActivity with the current user's uid attached.
 */
package flipboard.gui.section.item;

import android.view.View;

import flipboard.activities.GenericFragmentActivity;
import flipboard.service.FlipboardManager;
import flipboard.util.FlipboardNavigator;

final class GenericSuggestedFollowItemView$3 implements View.OnClickListener {
  final GenericSuggestedFollowItemView outerView;

  GenericSuggestedFollowItemView$3(GenericSuggestedFollowItemView outerView) {
    this.outerView = outerView;
  }

  @Override
  public final void onClick(View view) {
    if (outerView.isTopicMode) {
      FlipboardNavigator.openFragmentFrom(outerView.getContext(), "pagebox");
    }
    else {
      // The uid is read from the shared manager at tap time, so it belongs to whichever user is
      // current at that moment.
      outerView.getContext().startActivity(GenericFragmentActivity.createIntent(outerView.getContext(), null, 5)
        .putExtra("uid", FlipboardManager.sharedInstance.currentUser.uid));
    }
  }
}
