/*
 * Fills and clears the six view fields of a FlipUIView. bind looks up each id in source through
 * the ButterKnife finder, which fails with the quoted field name if the view is absent, and casts
 * the result to the field's declared type. unbind sets the same six fields back to null so the
 * target stops holding those views.
 */
package flipboard.gui;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class FlipUIView$$ViewBinder<T extends FlipUIView>
        implements ButterKnife.ViewBinder<T> {
  public FlipUIView$$ViewBinder() {
  }

  /**
   * FlipUIView.setup reaches this through ButterKnife.bind(this) right after inflating flip_ui, so
   * each id here must exist in that layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.header = finder.castView((View) finder.findRequiredView(source, R.id.flip_ui_header, "field 'header'"), R.id.flip_ui_header, "field 'header'");
    target.commentary = finder.castView((View) finder.findRequiredView(source, R.id.flip_ui_commentary, "field 'commentary'"), R.id.flip_ui_commentary, "field 'commentary'");
    target.magazineGrid = finder.castView((View) finder.findRequiredView(source, R.id.flip_ui_grid, "field 'magazineGrid'"), R.id.flip_ui_grid, "field 'magazineGrid'");
    target.twitterShareToggle = finder.castView((View) finder.findRequiredView(source, R.id.flip_ui_share_twitter, "field 'twitterShareToggle'"), R.id.flip_ui_share_twitter, "field 'twitterShareToggle'");
    target.facebookShareToggle = finder.castView((View) finder.findRequiredView(source, R.id.flip_ui_share_facebook, "field 'facebookShareToggle'"), R.id.flip_ui_share_facebook, "field 'facebookShareToggle'");
    target.friendsList = finder.castView((View) finder.findRequiredView(source, R.id.friends_list, "field 'friendsList'"), R.id.friends_list, "field 'friendsList'");
  }

  @Override public void unbind(T target) {
    target.header = null;
    target.commentary = null;
    target.magazineGrid = null;
    target.twitterShareToggle = null;
    target.facebookShareToggle = null;
    target.friendsList = null;
  }
}
