/*
 * Fills and clears the avatar and name fields of one friend row. The ViewHolder constructor
 * triggers bind with its inflated friend_list_item view, so both ids must be in that layout, and
 * unbind nulls them again.
 */
package flipboard.gui;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class FlipUIView$FriendsAdapter$ViewHolder$$ViewBinder<T extends FlipUIView.FriendsAdapter.ViewHolder>
        implements ButterKnife.ViewBinder<T> {
  public FlipUIView$FriendsAdapter$ViewHolder$$ViewBinder() {
  }

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.avatar = finder.castView((View) finder.findRequiredView(source, R.id.avatar, "field 'avatar'"), R.id.avatar, "field 'avatar'");
    target.name = finder.castView((View) finder.findRequiredView(source, R.id.name, "field 'name'"), R.id.name, "field 'name'");
  }

  @Override public void unbind(T target) {
    target.avatar = null;
    target.name = null;
  }
}
