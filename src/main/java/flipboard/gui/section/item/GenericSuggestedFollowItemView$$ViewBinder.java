/*
 * Connects a GenericSuggestedFollowItemView to the views in its inflated layout. bind looks up
 * four required child views by id under source and casts each one into the matching field of
 * target. unbind clears the same four fields, so the target stops holding those views. bind must
 * run before the target reads these fields, and onFinishInflate does this through
 * ButterKnife.bind.
 */
package flipboard.gui.section.item;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;

public class GenericSuggestedFollowItemView$$ViewBinder<T extends flipboard.gui.section.item.GenericSuggestedFollowItemView> implements ViewBinder<T> {
  @Override public void bind(Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the field in the error raised when no view with this id exists, so a
    // missing id fails at bind time instead of leaving the field null.
    view = finder.findRequiredView(source, R.id.suggested_users_list, "field 'suggestedUserList'");
    target.suggestedUserList = finder.castView(view, R.id.suggested_users_list, "field 'suggestedUserList'");
    view = finder.findRequiredView(source, R.id.suggested_follow_title, "field 'headerTitle'");
    target.headerTitle = finder.castView(view, R.id.suggested_follow_title, "field 'headerTitle'");
    view = finder.findRequiredView(source, R.id.background_image, "field 'backgroundImage'");
    target.backgroundImage = finder.castView(view, R.id.background_image, "field 'backgroundImage'");
    view = finder.findRequiredView(source, R.id.row_container, "field 'rowContainer'");
    target.rowContainer = finder.castView(view, R.id.row_container, "field 'rowContainer'");
  }

  @Override public void unbind(T target) {
    target.suggestedUserList = null;
    target.headerTitle = null;
    target.backgroundImage = null;
    target.rowContainer = null;
  }
}
