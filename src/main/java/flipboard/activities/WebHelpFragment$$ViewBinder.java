/*
 * Looks up the toolbar and web view of a WebHelpFragment by id and stores them on it.
 * findRequiredView fails when a view is absent, and unbind nulls both fields so the fragment holds
 * no views afterwards.
 */
package flipboard.activities;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

/**
 * Binds the toolbar and web view of WebHelpFragment by id and clears them on unbind.
 */
public class WebHelpFragment$$ViewBinder<T extends WebHelpFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.web_view, "field 'webView'");
    target.webView = finder.castView(view, R.id.web_view, "field 'webView'");
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.webView = null;
  }
}
