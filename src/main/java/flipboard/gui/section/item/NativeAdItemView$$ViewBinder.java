/*
 * Binds NativeAdItemView's call-to-action button and center container by id, and routes the
 * button's clicks to onCallToActionClick; unbind sets both fields back to null. findRequiredView
 * fails with the quoted description when a view is missing from the layout.
 */
package flipboard.gui.section.item;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;

/**
 * Finds and binds the view elements of {@link flipboard.gui.section.item.NativeAdItemView} that this
 * binder is bound to.
 */
public class NativeAdItemView$$ViewBinder<T extends flipboard.gui.section.item.NativeAdItemView> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_native_ad_call_to_action, "field 'callToActionButton' and method 'onCallToActionClick'");
    target.callToActionButton = finder.castView(view, R.id.item_native_ad_call_to_action, "field 'callToActionButton'");
    // The debouncing listener drops rapid repeat clicks, so one tap leads to one
    // onCallToActionClick call.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onCallToActionClick();
        }
      });
        view = finder.findRequiredView(source, R.id.item_native_ad_center_container, "field 'container'");
    target.container = finder.castView(view, R.id.item_native_ad_center_container, "field 'container'");
  }

  @Override public void unbind(T target) {
    target.callToActionButton = null;
    target.container = null;
  }
}
