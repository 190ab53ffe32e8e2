/*
 * Wires the five child views of a GenericEducationView to its public fields by resource id, and
 * clears them again. bind must run before any of those fields is read. unbind nulls them so the
 * target no longer holds the view tree.
 */
package flipboard.gui;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class GenericEducationView$$ViewBinder<T extends GenericEducationView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is looked up as required, so a layout that lacks one of these ids fails right
    // here. castView then converts the view to the field's declared type, and the quoted field
    // name only appears in the error message.
    view = finder.findRequiredView(source, R.id.edu_module_title, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.edu_module_title, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.edu_module_body, "field 'bodyTextView'");
    target.bodyTextView = finder.castView(view, R.id.edu_module_body, "field 'bodyTextView'");
    view = finder.findRequiredView(source, R.id.edu_module_background, "field 'backgroundImageView'");
    target.backgroundImageView = finder.castView(view, R.id.edu_module_background, "field 'backgroundImageView'");
    view = finder.findRequiredView(source, R.id.edu_module_button, "field 'buttonView'");
    target.buttonView = finder.castView(view, R.id.edu_module_button, "field 'buttonView'");
    view = finder.findRequiredView(source, R.id.edu_module_header_icon, "field 'headerIconView'");
    target.headerIconView = finder.castView(view, R.id.edu_module_header_icon, "field 'headerIconView'");
  }

  @Override public void unbind(T target) {
    target.titleTextView = null;
    target.bodyTextView = null;
    target.backgroundImageView = null;
    target.buttonView = null;
    target.headerIconView = null;
  }
}
