/*
 * Shows a message as a long toast in the RssDetailView's context; TemplateDownloadListener posts
 * it through the manager to report a failed template download.
 */
package flipboard.gui.item;

import android.widget.Toast;

final class ShowToastRunnable implements Runnable {
    
    final String message;
    final RssDetailView owner;
    
    ShowToastRunnable(RssDetailView owner, String message) {
        this.owner = owner;
        this.message = message;
    }
    
    @Override
    public final void run() {
        Toast.makeText(owner.getContext(), this.message, Toast.LENGTH_LONG).show();
    }
}
