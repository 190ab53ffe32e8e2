/*
 * Variant of FlipboardManager$4 that stamps the fetch time from the clock at construction and
 * keeps the asked ids. It inherits success and failure handling.
 */
package flipboard.service;

import java.util.List;
import java.util.Map;

/**
 * Hands the user's social state of the asked ids to their items and sections, then passes the
 * result on, as FlipboardManager$4 does for commentary.
 */
final class FlipboardManager$5 extends FlipboardManager$4 {
    final List<String> ids;

    FlipboardManager$5(FlipboardManager manager, Map<String, Object> objects, CommentaryCallback callback, List<String> ids) {
        // This constructor takes objects before callback and swaps them into the superclass's
        // order.
        super(manager, callback, objects, System.currentTimeMillis());
        this.ids = ids;
    }
}
