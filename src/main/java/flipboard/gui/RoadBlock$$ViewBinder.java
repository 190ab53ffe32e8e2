/*
 * Binds RoadBlock's serviceLogo field to the view with id road_block_logo and fails if that view
 * is missing; unbind sets the field back to null.
 */
package flipboard.gui;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class RoadBlock$$ViewBinder<T extends RoadBlock> implements ButterKnife.ViewBinder<T> {

  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.road_block_logo, "field 'serviceLogo'");
    target.serviceLogo = (flipboard.gui.FLImageView) finder.castView(view, R.id.road_block_logo, "field 'serviceLogo'");
  }

  public void unbind(final T target) {
    target.serviceLogo = null;
  }
}
