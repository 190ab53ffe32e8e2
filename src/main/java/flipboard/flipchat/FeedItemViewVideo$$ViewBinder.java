/*
 * Attaches a FeedItemViewVideo to its layout: bind fills topicTag and image by ID and routes flip
 * button taps to onFlipClicked; unbind nulls both fields.
 */
package flipboard.flipchat;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;

public class FeedItemViewVideo$$ViewBinder<T extends FeedItemViewVideo> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.topicTag = finder.castView((View) finder.findRequiredView(source, R.id.topic_tag,
            "field 'topicTag'"),
        R.id.topic_tag, "field 'topicTag'");
    // castView checks the found view against the image field's type before it is stored.
    target.image = finder.castView((View) finder.findRequiredView(source, R.id.image,
        "field 'image'"),
        R.id.image, "field 'image'");
    View view = (View) finder.findRequiredView(source, R.id.flip_button,
        "method 'onFlipClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFlipClicked();
      }
    });
  }

  /**
   * Only the two fields are cleared; the flip button keeps its listener.
   */
  @Override public void unbind(T target) {
    target.topicTag = null;
    target.image = null;
  }
}
