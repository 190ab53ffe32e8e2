/*
 * Handles full-screen video requested by the RSS page by placing the video view in a VideoFragment
 * dialog held by RssDetailView. The fragment is created on first use and kept in
 * owner.customViewContainer. Its callback is a VideoDismissListener, so a user dismissal follows
 * the same path as a hide requested by the page. Requests made while the activity is not resumed
 * are ignored.
 */
package flipboard.gui.item;

import android.view.View;
import android.webkit.WebChromeClient;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.LinkOpeningChromeClient;
import flipboard.gui.dialog.VideoFragment;

final class VideoChromeClient extends LinkOpeningChromeClient {
    final RssDetailView owner;
    
    VideoChromeClient(RssDetailView owner) {
        this.owner = owner;
    }

    @Override
    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
        FlipboardActivity activity = (FlipboardActivity)owner.getContext();
        if (activity != null && activity.resumed) {
          if (this.owner.customViewContainer == null) {
              owner.customViewContainer = new VideoFragment();
              owner.customViewContainer.callback = new VideoDismissListener(this);
          }
          
          VideoFragment vf = this.owner.customViewContainer;
          // Only one custom view is held: if one is already stored, the stored callback is told
          // its view was hidden, and the new view and callback are not kept.
          if (vf.customView != null) {
              vf.customViewCallback.onCustomViewHidden();
          } else {
              vf.customView = view;
              vf.customViewCallback = customViewCallback;
          }
          
          // The fragment is shown in both cases, under the tag video_fragment.
          owner.customViewContainer.show(activity.getSupportFragmentManager(), "video_fragment");
        }
    }

    @Override
    public final void onHideCustomView() {
        // Does nothing when no video fragment was ever created.
        if (owner.customViewContainer != null) {
            owner.customViewContainer.hideCustomView();
            // State loss is allowed so dismissal still works after the activity has saved its
            // instance state.
            owner.customViewContainer.dismissAllowingStateLoss();
        }
    }

}
