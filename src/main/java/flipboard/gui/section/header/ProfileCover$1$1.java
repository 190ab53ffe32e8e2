/*
 * Supplies images to the magazine cover pager from the list that ProfileCover$1 passes in. toImage
 * casts each element to FeedItem and returns its image, so the list must hold only FeedItems.
 */
package flipboard.gui.section.header;

import flipboard.gui.ImageListAdapter;
import flipboard.model.FeedItem;
import flipboard.model.Image;

import java.util.List;

final class ProfileCover$1$1 extends ImageListAdapter {
    final ProfileCover$1 outerListener;

    ProfileCover$1$1(final ProfileCover$1 outerListener, final List list) {
        super(list);
        this.outerListener = outerListener;
    }

    @Override
    public final Image toImage(final Object o) {
        return ((FeedItem) o).getImage();
    }
}
