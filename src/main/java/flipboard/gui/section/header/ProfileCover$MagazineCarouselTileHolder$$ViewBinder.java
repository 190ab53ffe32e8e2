/*
 * Binds a magazine tile holder's title and subtitle fields by id, casting each to its field type,
 * and nulls both on unbind. A missing id makes findRequiredView fail with the field name in its
 * message.
 */
package flipboard.gui.section.header;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;

public class ProfileCover$MagazineCarouselTileHolder$$ViewBinder<T extends ProfileCover$MagazineCarouselTileHolder> implements ViewBinder<T> {
    @Override public void bind(final Finder finder, final T target, Object source) {
        target.titleTextView = finder.castView((View) finder.findRequiredView(source, R.id.title, "field 'titleTextView'"), R.id.title, "field 'titleTextView'");
        target.descriptionTextView = finder.castView((View) finder.findRequiredView(source, R.id.sub_title, "field 'descriptionTextView'"), R.id.sub_title, "field 'descriptionTextView'");
    }

    @Override public void unbind(T target) {
        target.titleTextView = null;
        target.descriptionTextView = null;
    }
}
