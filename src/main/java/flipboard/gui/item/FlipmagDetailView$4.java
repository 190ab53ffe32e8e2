/*
 * Stores a looked-up source magazine URL in the view's shared sourceMagazineUrls map, keyed by the
 * link URL given at construction. A result is stored only when the response reports success and
 * carries a non-null sourceMagazineURL. The write is synchronized on the map, and failures are
 * ignored.
 */
package flipboard.gui.item;

import flipboard.model.FLObject;
import flipboard.service.ResultCallback2;

/**
 * A callback for when the source magazine is received from SourceMagazineTask.
 */
final class FlipmagDetailView$4 implements ResultCallback2 {
    final String url;
    final FlipmagDetailView view;

    FlipmagDetailView$4(FlipmagDetailView flipmagDetailView, String str) {
        view = flipmagDetailView;
        url = str;
    }

    @Override
    public final void notifySuccess(Object _obj) {
        FLObject obj = (FLObject) _obj;

        if (obj.getBoolean("success")) {
            if (obj.containsKey("sourceMagazineURL") && obj.getString("sourceMagazineURL") != null) {
                synchronized (view.sourceMagazineUrls) {
                    view.sourceMagazineUrls.put(url, obj.getString("sourceMagazineURL"));
                }
            }
        }
    }

    @Override
    public final void notifyFailure(String s) {
    }
}
