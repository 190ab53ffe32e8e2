/*
 * Connects a ShareActivity to its layout. bind looks up the required background and preview-image
 * views in the source and assigns them to the target's fields. unbind sets both fields back to
 * null.
 */
package flipboard.activities;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class ShareActivity$$ViewBinder<T extends ShareActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    target.background = finder.findRequiredView(source, R.id.background, "field 'background'");
    target.previewImage = finder.castView((View) finder.findRequiredView(source, R.id.preview_image, "field 'previewImage'"), R.id.preview_image, "field 'previewImage'");
  }

  @Override public void unbind(T target) {
    target.background = null;
    target.previewImage = null;
  }
}
