/*
 * Caches the child views of one magazine tile, kept as the tile's tag so recycled tiles skip
 * lookups. The @Bind fields are filled by the generated binder; the component reference is set at
 * construction.
 */
package flipboard.gui.section.component;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import flipboard.app.R;
import flipboard.gui.FLImageView;

public class MagazineTileHolder {
    @Bind(R.id.magazine_tile_image)
    protected FLImageView imageView;
    @Bind(R.id.magazine_tile_icon)
    protected ImageView icon;
    final MagazineGridComponent gridComponent;
    @Bind(R.id.magazine_tile_title)
    protected TextView titleTextView;

    @Bind(R.id.magazine_tile_type)
    protected TextView typeTextView;

    protected MagazineTileHolder(MagazineGridComponent magazineGridComponent) {
        this.gridComponent = magazineGridComponent;
    }
}
