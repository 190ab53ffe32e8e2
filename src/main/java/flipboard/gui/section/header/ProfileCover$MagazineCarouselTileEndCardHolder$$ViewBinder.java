/*
 * Binds the end-card holder: moreTextView comes from magazine_tile_more, and view_all_button gets
 * a debouncing listener that calls onClickViewAll. unbind clears only moreTextView and leaves the
 * button's listener in place.
 */
package flipboard.gui.section.header;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;

public class ProfileCover$MagazineCarouselTileEndCardHolder$$ViewBinder<T extends ProfileCover$MagazineCarouselTileEndCardHolder> implements ViewBinder<T> {
    @Override public void bind(final Finder finder, final T target, Object source) {
        target.moreTextView = finder.castView((View) finder.findRequiredView(source, R.id.magazine_tile_more, "field 'moreTextView'"), R.id.magazine_tile_more, "field 'moreTextView'");
        ((View) finder.findRequiredView(source, R.id.view_all_button, "method 'onClickViewAll'")).setOnClickListener(new ProfileCover$MagazineCarouselTileEndCardHolder$$ViewBinder$1(this, target));
    }

    @Override public void unbind(T target) {
        target.moreTextView = null;
    }
}
