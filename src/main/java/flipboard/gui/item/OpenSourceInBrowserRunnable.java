/*
 * Opens the item's source URL with a VIEW intent, then finishes the hosting activity, which must
 * be a FlipboardActivity for the cast; RssDetailView runs it when the template arrives as a
 * string.
 */
package flipboard.gui.item;

import android.content.Intent;
import android.net.Uri;

import flipboard.activities.FlipboardActivity;

final class OpenSourceInBrowserRunnable implements Runnable {
    final RssDetailView owner;
    
    OpenSourceInBrowserRunnable(RssDetailView owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(owner.item.sourceURL)));
        ((FlipboardActivity)owner.getContext()).finish();
    }
}
