/*
 * Binds the holder's content field to the R.id.message_content view in the source, cast through
 * the finder to the field's type, and nulls it on unbind; a missing view fails the bind.
 */
package flipboard.flipchat;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;

public class MessagesAdapter$TextMessageViewHolder$$ViewBinder<T extends MessagesAdapter$TextMessageViewHolder> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.message_content, "field 'content'");
    target.content = finder.castView(view, R.id.message_content, "field 'content'");
  }

  @Override public void unbind(final T target) {
    target.content = null;
  }
}
