/*
 * Binds and releases the four view fields of a MagazineTileHolder by resource id, as
 * ButterKnife.bind does for each new magazine tile. Each lookup uses findRequiredView, which fails
 * naming the field if the layout lacks that id. unbind clears the fields so the holder no longer
 * refers to the views.
 */
package flipboard.gui.section.component;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLImageView;

public class MagazineTileHolder$$ViewBinder<T extends MagazineTileHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T t, Object obj) {
        t.imageView = (FLImageView) finder.castView((View) finder.findRequiredView(obj, R.id.magazine_tile_image, "field 'imageView'"), R.id.magazine_tile_image, "field 'imageView'");
        t.titleTextView = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.magazine_tile_title, "field 'titleTextView'"), R.id.magazine_tile_title, "field 'titleTextView'");
        t.icon = (ImageView) finder.castView((View) finder.findRequiredView(obj, R.id.magazine_tile_icon, "field 'icon'"), R.id.magazine_tile_icon, "field 'icon'");
        t.typeTextView = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.magazine_tile_type, "field 'typeTextView'"), R.id.magazine_tile_type, "field 'typeTextView'");
    }

    @Override
    public void unbind(T t) {
        t.imageView = null;
        t.titleTextView = null;
        t.icon = null;
        t.typeTextView = null;
    }
}
