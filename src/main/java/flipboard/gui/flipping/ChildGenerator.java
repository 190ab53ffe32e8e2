package flipboard.gui.flipping;

import android.view.View;

/**
 * Supplies a page's view on demand, so an unloaded page can be rebuilt.
 */
public interface ChildGenerator {
    /** Creates the child view. */
    View generate();

}
