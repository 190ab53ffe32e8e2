/*
 * AsyncTask that fills the manager's light, bold serif and italic serif typeface fields in
 * doInBackground. The Typeface.create calls therefore run on a background thread, and the task has
 * no result step.
 */
package flipboard.service;

import android.graphics.Typeface;
import android.os.AsyncTask;

/**
 * Creates the remaining system typefaces off the main thread.
 */
final class FlipboardManager$34 extends AsyncTask<Object, Void, Void> {
    final FlipboardManager manager;

    FlipboardManager$34(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    protected final Void doInBackground(Object... params) {
        manager.lightTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
        manager.boldSerifTypeface = Typeface.create(Typeface.SERIF, Typeface.BOLD);
        manager.italicSerifTypeface = Typeface.create(Typeface.SERIF, Typeface.ITALIC);
        return null;
    }
}
