/*
 * Binds ProfileCover's five view fields to children found by id under source, and clears them
 * again on unbind. findRequiredView takes a field description that ButterKnife puts in its error
 * when the id is not found, and castView converts the found View to the field's declared type.
 * unbind sets the same five fields back to null, so the target stops holding those views.
 */
package flipboard.gui.section.header;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;

public class ProfileCover$$ViewBinder<T extends ProfileCover> implements ViewBinder<T> {
    @Override public void bind(final Finder finder, final T target, Object source) {
    target.profileHeaderView = finder.castView((View) finder.findRequiredView(source, R.id.header_view, "field 'profileHeaderView'"), R.id.header_view, "field 'profileHeaderView'");
    // backgroundContainer is declared as a plain View, so the lookup result is assigned directly
    // without castView.
    target.backgroundContainer = (View) finder.findRequiredView(source, R.id.magazine_background_container, "field 'backgroundContainer'");
    target.magazineCoverPager = finder.castView((View) finder.findRequiredView(source, R.id.magazine_background_pager, "field 'magazineCoverPager'"), R.id.magazine_background_pager, "field 'magazineCoverPager'");
    target.magazineCarouselView = finder.castView((View) finder.findRequiredView(source, R.id.magazine_carousel, "field 'magazineCarouselView'"), R.id.magazine_carousel, "field 'magazineCarouselView'");
    target.emptyStateTextView = finder.castView((View) finder.findRequiredView(source, R.id.empty_state_text, "field 'emptyStateTextView'"), R.id.empty_state_text, "field 'emptyStateTextView'");
  }

  @Override public void unbind(T target) {
    target.profileHeaderView = null;
    target.backgroundContainer = null;
    target.magazineCoverPager = null;
    target.magazineCarouselView = null;
    target.emptyStateTextView = null;
  }
}
