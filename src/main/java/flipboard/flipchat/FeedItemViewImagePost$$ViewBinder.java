/*
 * Attaches a FeedItemViewImagePost to its layout: bind fills topicTag, title, image and gradient
 * by ID and sends flip button taps to onFlipClicked; unbind nulls those four fields.
 */
package flipboard.flipchat;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;

public class FeedItemViewImagePost$$ViewBinder<T extends FeedItemViewImagePost> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.topicTag = finder.castView((View) finder.findRequiredView(source, R.id.topic_tag,
            "field 'topicTag'"),
        R.id.topic_tag, "field 'topicTag'");
    target.title = finder.castView((View) finder.findRequiredView(source, R.id.title,
        "field 'title'"),
        R.id.title, "field 'title'");
    target.image = finder.castView((View) finder.findRequiredView(source, R.id.image,
        "field 'image'"),
        R.id.image, "field 'image'");
    // gradient is a plain View, so it needs no castView step; the lookup alone still fails if the
    // ID is missing.
    target.gradient = (View) finder.findRequiredView(source, R.id.gradient,
        "field 'gradient'");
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
   * The flip button listener set in bind is not removed here, only the four fields.
   */
  @Override public void unbind(T target) {
    target.topicTag = null;
    target.title = null;
    target.image = null;
    target.gradient = null;
  }
}
