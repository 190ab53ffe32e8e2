/*
 * Attaches a FeedItemViewTextPost to its layout: bind fills topicTag, title and excerpt by ID and
 * sends flip button taps to onFlipClicked; unbind nulls those three fields.
 */
package flipboard.flipchat;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;

public class FeedItemViewTextPost$$ViewBinder<T extends FeedItemViewTextPost> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Each required lookup fails, naming the quoted field, if the layout lacks that ID.
    target.topicTag = finder.castView((View) finder.findRequiredView(source, R.id.topic_tag,
            "field 'topicTag'"),
        R.id.topic_tag, "field 'topicTag'");
    target.title = finder.castView((View) finder.findRequiredView(source, R.id.title,
        "field 'title'"),
        R.id.title, "field 'title'");
    target.excerpt = finder.castView((View) finder.findRequiredView(source,
            R.id.excerpt, "field 'excerpt'"),
        R.id.excerpt, "field 'excerpt'");
    View view = (View) finder.findRequiredView(source, R.id.flip_button,
        "method 'onFlipClicked'");
    // Rapid repeated taps are debounced, so a burst of taps runs onFlipClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFlipClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.topicTag = null;
    target.title = null;
    target.excerpt = null;
  }
}
