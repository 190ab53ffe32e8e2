/*
 * Implements ButterKnife's ViewBinder for PostItemPhone: bind finds the required view
 * item_post_publisher in the source, casts it and stores it in publisherAttribution, and unbind
 * sets that field back to null.
 */
package flipboard.gui.section.item;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class PostItemPhone$$ViewBinder<T extends PostItemPhone> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_post_publisher, "field 'publisherAttribution'");
    target.publisherAttribution = finder.castView(view, R.id.item_post_publisher, "field 'publisherAttribution'");
  }

  @Override public void unbind(T target) {
    target.publisherAttribution = null;
  }
}
