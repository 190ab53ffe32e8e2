/*
 * Connects a FeedItemViewImage to its layout: bind fills topicTag and image by ID and sends flip
 * button taps to onFlipClicked, while unbind nulls the two fields.
 */
package flipboard.flipchat;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;

public class FeedItemViewImage$$ViewBinder<T extends FeedItemViewImage> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.topicTag = finder.castView((View) finder.findRequiredView(source, R.id.topic_tag,
            "field 'topicTag'"),
        R.id.topic_tag, "field 'topicTag'");
    target.image = finder.castView((View) finder.findRequiredView(source, R.id.image,
        "field 'image'"),
        R.id.image, "field 'image'");
    // A missing flip_button ID makes this lookup fail, with the quoted method name in the error.
    View view = (View) finder.findRequiredView(source, R.id.flip_button,
        "method 'onFlipClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFlipClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.topicTag = null;
    target.image = null;
  }
}
