/*
 * Links a TocDrawerListFragment$Holder to its row's views: bind looks up toc_row_text and
 * toc_row_image in source and casts them into text and image, and unbind sets both fields back to
 * null.
 */
package flipboard.gui.personal;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;

public class TocDrawerListFragment$Holder$$ViewBinder<T extends TocDrawerListFragment$Holder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, naming the field, when the id is absent from source.
    view = finder.findRequiredView(source, R.id.toc_row_text, "field 'text'");
    target.text = finder.castView(view, R.id.toc_row_text, "field 'text'");
    view = finder.findRequiredView(source, R.id.toc_row_image, "field 'image'");
    target.image = finder.castView(view, R.id.toc_row_image, "field 'image'");
  }

  @Override public void unbind(T target) {
    target.text = null;
    target.image = null;
  }
}
