/*
 * Connects the five child views and two dimensions of an ActivityItemView. bind finds each
 * required id in the source and casts it into the target field, and reads both spacing dimensions
 * through the source context's resources. unbind clears only the view fields; the int dimensions
 * hold no references and stay as they are.
 */
package flipboard.gui.section.item;

import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;

public class ActivityItemView$$ViewBinder<T extends ActivityItemView> implements ViewBinder<T> {
  @Override public void bind(Finder finder, final T target, Object source) {
    // Resources come from the source's context because the dimension values below are read from
    // it, not from a view.
    Resources res = finder.getContext(source).getResources();
    View view;
    view = finder.findRequiredView(source, R.id.activity_item_avatar, "field 'avatarImageView'");
    target.avatarImageView = finder.castView(view, R.id.activity_item_avatar, "field 'avatarImageView'");
    view = finder.findRequiredView(source, R.id.activity_item_icon, "field 'iconImageView'");
    target.iconImageView = finder.castView(view, R.id.activity_item_icon, "field 'iconImageView'");
    view = finder.findRequiredView(source, R.id.activity_item_title, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.activity_item_title, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.activity_item_comment, "field 'commentTextView'");
    target.commentTextView = finder.castView(view, R.id.activity_item_comment, "field 'commentTextView'");
    view = finder.findRequiredView(source, R.id.activity_item_divider_bottom, "field 'bottomDividerView'");
    target.bottomDividerView = view;
    // getDimensionPixelSize gives whole pixels, so itemSpace and itemSpaceSmall are ints that can
    // be assigned straight to layout margins.
    target.itemSpace = res.getDimensionPixelSize(R.dimen.item_space);
    target.itemSpaceSmall = res.getDimensionPixelSize(R.dimen.item_space_small);
  }

  @Override public void unbind(T target) {
    target.avatarImageView = null;
    target.iconImageView = null;
    target.titleTextView = null;
    target.commentTextView = null;
    target.bottomDividerView = null;
  }
}
