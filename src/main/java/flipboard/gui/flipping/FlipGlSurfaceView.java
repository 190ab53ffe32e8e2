/*
 * GL surface that keeps a reference to its flip view and reports itself non-opaque, so content
 * behind it can show through.
 */
package flipboard.gui.flipping;

import android.content.Context;
import android.opengl.GLSurfaceView;

final class FlipGlSurfaceView extends GLSurfaceView {
    final FlipView view;

    FlipGlSurfaceView(FlipView view, Context context) {
        super(context);
        this.view = view;
    }

    @Override
    public final boolean isOpaque() {
        return false;
    }
}
