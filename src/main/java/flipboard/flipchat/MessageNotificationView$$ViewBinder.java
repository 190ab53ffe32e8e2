/*
 * Binds MessageNotificationView's background, avatar and message fields to their views in the
 * source and nulls all three on unbind. background keeps the found view as a plain View, while
 * avatar and message are cast through the finder to their field types; a missing view fails the
 * bind.
 */
package flipboard.flipchat;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;

public class MessageNotificationView$$ViewBinder<T extends MessageNotificationView> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.background, "field 'background'");
    target.background = view;
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.avatar, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.message, "field 'message'");
    target.message = finder.castView(view, R.id.message, "field 'message'");
  }

  @Override public void unbind(final T target) {
    target.background = null;
    target.avatar = null;
    target.message = null;
  }
}
