/*
 * Wires a FeedItemViewAudio to its inflated layout: bind looks up the topic tag, image and play
 * button by ID and stores them in the target's fields, then routes flip button taps to
 * onFlipClicked; unbind clears those same fields.
 */
package flipboard.flipchat;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;

public class FeedItemViewAudio$$ViewBinder<T extends FeedItemViewAudio> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails, naming the quoted field, if the ID is absent, and castView converts
    // the view to the field's declared type.
    target.topicTag = finder.castView((View) finder.findRequiredView(source, R.id.topic_tag,
            "field 'topicTag'"),
        R.id.topic_tag, "field 'topicTag'");
    target.image = finder.castView((View) finder.findRequiredView(source, R.id.image,
        "field 'image'"),
        R.id.image, "field 'image'");
    target.playButton = finder.castView((View) finder.findRequiredView(source,
            R.id.play_button, "field 'playButton'"),
        R.id.play_button, "field 'playButton'");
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
   * Only the three fields are cleared; the flip button keeps its listener.
   */
  @Override public void unbind(T target) {
    target.topicTag = null;
    target.image = null;
    target.playButton = null;
  }
}
