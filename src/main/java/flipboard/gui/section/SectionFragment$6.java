/*
 * Reacts to a section key message by drawing the flip view page that holds the labelled item into
 * the shared DetailActivity snapshot bitmap. Messages for other sections are ignored. The bitmap
 * is created at the flip view's size on first use. It is cleared whenever there is no flip view or
 * no page view to draw.
 */
package flipboard.gui.section;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import flipboard.activities.DetailActivity;
import flipboard.gui.flipping.FlipContainer;

import rx.functions.Action1;

final class SectionFragment$6 implements Action1 {

    SectionFragment$6(SectionFragment section) {
        fragment = section;
    }

    @Override
    public final void call(Object o) {
        SectionKeyProvider provider = (SectionKeyProvider)o;
        // Only a message whose key equals this section's remote id is handled, and a null key is
        // skipped.
        if(provider.key != null && provider.key.equals(fragment.section.tocSection.remoteid))
        {
            String itemId = provider.label;
            FlipContainer container = fragment.flipView;
            if(container != null) {
                int index = fragment.indexOfItem(itemId);
                if(DetailActivity.snapshotBitmap == null && fragment.flipView.getWidth() > 0 && fragment.flipView.getHeight() > 0) {
                    // The bitmap is created only when the flip view has a nonzero width and
                    // height, since a bitmap needs positive dimensions. RGB_565 stores two bytes
                    // per pixel.
                    DetailActivity.snapshotBitmap = Bitmap.createBitmap(fragment.flipView.getWidth(), fragment.flipView.getHeight(), Bitmap.Config.RGB_565);
                }
                // draw the page showing the item into the shared snapshot
                if(DetailActivity.snapshotBitmap != null) {
                    Canvas canvas = new Canvas(DetailActivity.snapshotBitmap);
                    View view = container.getChildViewAt(index);
                    if(view != null) {
                        view.draw(canvas);
                    } else {
                        DetailActivity.snapshotBitmap = null;
                    }
                }
            } else {
                DetailActivity.snapshotBitmap = null;
            }
        }
    }

    final SectionFragment fragment;
}
