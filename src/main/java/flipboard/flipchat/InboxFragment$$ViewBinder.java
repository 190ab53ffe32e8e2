/*
 * Binds InboxFragment's conversationsList field to the R.id.conversations_list view found in the
 * source, cast through the finder to the field's type, and sets the field back to null on unbind.
 */
package flipboard.flipchat;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;

public class InboxFragment$$ViewBinder<T extends InboxFragment> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.conversations_list, "field 'conversationsList'");
    target.conversationsList = finder.castView(view, R.id.conversations_list, "field 'conversationsList'");
  }

  @Override public void unbind(final T target) {
    target.conversationsList = null;
  }
}
