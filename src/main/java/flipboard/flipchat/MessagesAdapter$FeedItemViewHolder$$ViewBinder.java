/*
 * Binds the holder's feedItemView field to the R.id.item_view view in the source, cast through the
 * finder to the field's type, and nulls it on unbind; a missing view fails the bind.
 */
package flipboard.flipchat;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;

public class MessagesAdapter$FeedItemViewHolder$$ViewBinder<T extends MessagesAdapter$FeedItemViewHolder> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_view, "field 'feedItemView'");
    target.feedItemView = finder.castView(view, R.id.item_view, "field 'feedItemView'");
  }

  @Override public void unbind(final T target) {
    target.feedItemView = null;
  }
}
