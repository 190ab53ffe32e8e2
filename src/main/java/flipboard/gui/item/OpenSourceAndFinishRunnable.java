/*
 * Opens the item's source URL with a VIEW intent, then finishes the hosting activity, which must
 * be a FlipboardActivity for the cast; RssDetailView runs it on the UI thread when the template
 * fails to load.
 */
package flipboard.gui.item;

import android.content.Intent;
import android.net.Uri;

import flipboard.activities.FlipboardActivity;

final class OpenSourceAndFinishRunnable implements Runnable {
    final RssDetailView owner;
    
    OpenSourceAndFinishRunnable(RssDetailView owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(this.owner.item.sourceURL)));
        ((FlipboardActivity)this.owner.getContext()).finish();
    }
}
