/*
 * Binds TopicTagView's text and underline views by id and routes clicks on the whole tag to its
 * onClick through a debouncing listener. Both views are required, so binding fails if either id is
 * missing; unbind clears the two fields.
 */
package flipboard.gui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;

public class TopicTagView$$ViewBinder<T extends TopicTagView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.topic_tag_text, "field 'topicTextView'");
    target.topicTextView = finder.castView(view, R.id.topic_tag_text, "field 'topicTextView'");
    view = finder.findRequiredView(source, R.id.topic_tag_underline, "field 'underlineView'");
    target.underlineView = view;
    target.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.topicTextView = null;
    target.underlineView = null;
  }
}
