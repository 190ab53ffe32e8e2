/*
 * Assigns TocGridTile's view fields from the views with matching ids inside source, and clears
 * every one of them in unbind. The five required views make bind throw when absent. The hover stub
 * and the three hover titles are optional lookups that do not fail when missing.
 */
package flipboard.gui.personal;

import android.view.View;
import android.view.ViewStub;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView;

public class TocGridTile$$ViewBinder<T extends TocGridTile> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.left_drawer_toc_grid_tile_title, "field 'title'");
    target.title = finder.castView(view, R.id.left_drawer_toc_grid_tile_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.left_drawer_toc_grid_tile_image, "field 'image'");
    target.image = finder.castView(view, R.id.left_drawer_toc_grid_tile_image, "field 'image'");
    view = finder.findRequiredView(source, R.id.left_drawer_toc_grid_tile_message, "field 'message'");
    target.message = finder.castView(view, R.id.left_drawer_toc_grid_tile_message, "field 'message'");
    // gradient is declared as a plain View, so no cast is needed.
    view = finder.findRequiredView(source, R.id.gradient_top_half, "field 'gradient'");
    target.gradient = view;
    view = finder.findRequiredView(source, R.id.toc_grid_tile_spinner, "field 'spinner'");
    target.spinner = finder.castView(view, R.id.toc_grid_tile_spinner, "field 'spinner'");
    // TocGridTile calls ButterKnife.bind again after inflating this stub. An inflated ViewStub is
    // no longer in the hierarchy, so that second pass stores null here and repeats the hover title
    // lookups.
    view = finder.findOptionalView(source, R.id.left_drawer_toc_grid_tile_hover_views, null);
    target.hoverViewsStub = finder.castView(view, R.id.left_drawer_toc_grid_tile_hover_views, "field 'hoverViewsStub'");
    target.hoverTitles = ButterKnife.Finder.arrayOf(
        finder.<FLStaticTextView>findOptionalView(source, R.id.left_drawer_toc_grid_tile_hover_title_1, "field 'hoverTitles'"), 
        finder.<FLStaticTextView>findOptionalView(source, R.id.left_drawer_toc_grid_tile_hover_title_2, "field 'hoverTitles'"), 
        finder.<FLStaticTextView>findOptionalView(source, R.id.left_drawer_toc_grid_tile_hover_title_3, "field 'hoverTitles'"));
  }

  @Override public void unbind(T target) {
    target.title = null;
    target.image = null;
    target.message = null;
    target.gradient = null;
    target.spinner = null;
    target.hoverViewsStub = null;
    target.hoverTitles = null;
  }
}
