/*
 * Connects the three child views of a TopicHeaderView to its fields. bind looks up each id in the
 * source, where a missing view makes ButterKnife throw, and casts it to the field's type. unbind
 * clears the same three fields so the target drops its view references.
 */
package flipboard.gui.section.header;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;

public class TopicHeaderView$$ViewBinder<T extends TopicHeaderView> implements ViewBinder<T> {
  @Override public void bind(Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.topic_tag, "field 'topicTextView'");
    target.topicTextView = finder.castView(view, R.id.topic_tag, "field 'topicTextView'");
    view = finder.findRequiredView(source, R.id.num_followers, "field 'followerCountTextView'");
    target.followerCountTextView = finder.castView(view, R.id.num_followers, "field 'followerCountTextView'");
    view = finder.findRequiredView(source, R.id.the_bottom_line, "field 'bottomLineView'");
    // The field is a plain View, so the found view is stored without a cast.
    target.bottomLineView = view;
  }

  @Override public void unbind(T target) {
    target.topicTextView = null;
    target.followerCountTextView = null;
    target.bottomLineView = null;
  }
}
