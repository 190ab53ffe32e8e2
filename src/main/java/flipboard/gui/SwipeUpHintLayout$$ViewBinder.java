/*
 * Binds SwipeUpHintLayout's container field to the swipe-up hint container view; findRequiredView
 * throws if that view is missing, and unbind clears the field.
 */
package flipboard.gui;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class SwipeUpHintLayout$$ViewBinder<T extends SwipeUpHintLayout> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipe_up_hint_container, "field 'container'");
    target.container = finder.castView(view, R.id.swipe_up_hint_container, "field 'container'");
  }

  @Override public void unbind(T target) {
    target.container = null;
  }
}
