/*
 * AsyncTask that sets five typeface fields on the manager off the main thread. Bold and light are
 * loaded from OTF files in the app's assets, and normal, bold and italic serif come from the
 * system serif family.
 */
package flipboard.service;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.AsyncTask;

/**
 * Creates the remaining typefaces off the main thread: bold and light from the app's font
 * assets, the serif faces from the system.
 */
final class FlipboardManager$37 extends AsyncTask<Object, Void, Void> {
    final FlipboardManager manager;
    final AssetManager assets;

    FlipboardManager$37(FlipboardManager manager, AssetManager assets) {
        this.manager = manager;
        this.assets = assets;
    }

    @Override
    protected final Void doInBackground(Object... params) {
        // createFromAsset throws a RuntimeException when the asset is missing, which would stop
        // the assignments that follow.
        manager.boldTypeface = Typeface.createFromAsset(assets, "fonts/FaktFlipboard-Bold.otf");
        manager.lightTypeface = Typeface.createFromAsset(assets, "fonts/FaktFlipboard-Light.otf");
        // Typeface.SERIF is already a built-in instance, so only the styled serif variants need
        // create.
        manager.normalSerifTypeface = Typeface.SERIF;
        manager.boldSerifTypeface = Typeface.create(Typeface.SERIF, Typeface.BOLD);
        manager.italicSerifTypeface = Typeface.create(Typeface.SERIF, Typeface.ITALIC);
        return null;
    }
}
