/*
 * Binds the child views of a PaginatedMagazineTile to its public fields and clears them again.
 * bind fails through the finder if the title, subtitle or white border is missing under the
 * source. The promoted label, description and follow button are looked up as optional, so those
 * fields may stay null. unbind nulls every field that bind set.
 */
package flipboard.gui.item;

import android.view.View;

import flipboard.app.R;

public class PaginatedMagazineTile$$ViewBinder<T extends flipboard.gui.item.PaginatedMagazineTile> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.sub_title, "field 'subTitleView'");
    target.subTitleView = finder.castView(view, R.id.sub_title, "field 'subTitleView'");
    // An optional lookup passes no failure text, so a layout without this id leaves the field null
    // instead of failing the bind.
    view = finder.findOptionalView(source, R.id.promoted_label, null);
    target.promotedLabelView = finder.castView(view, R.id.promoted_label, "field 'promotedLabelView'");
    view = finder.findRequiredView(source, R.id.white_border, "field 'whiteBorderView'");
    // The border field is a plain View, so it is assigned with no cast step.
    target.whiteBorderView = view;
    view = finder.findOptionalView(source, R.id.description, null);
    target.descriptionView = finder.castView(view, R.id.description, "field 'descriptionView'");
    view = finder.findOptionalView(source, R.id.follow_button, null);
    target.followButtonView = finder.castView(view, R.id.follow_button, "field 'followButtonView'");
  }

  @Override public void unbind(T target) {
    target.titleView = null;
    target.subTitleView = null;
    target.promotedLabelView = null;
    target.whiteBorderView = null;
    target.descriptionView = null;
    target.followButtonView = null;
  }
}
