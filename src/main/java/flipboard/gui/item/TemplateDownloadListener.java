/*
 * Observes the cache download of an overridden RSS template and passes the result to
 * RssDetailView. On Ready it reads the bytes and hands them to onContentBytes, the same entry
 * point the standard loader uses. On Failed or NotFound, or when reading fails, it posts a toast
 * naming the template URL. Both terminal cases remove this observer and release the download;
 * other statuses are ignored and observing continues.
 */
package flipboard.gui.item;

import flipboard.io.Download;
import flipboard.io.Download$Status;
import flipboard.io.DownloadTask;
import flipboard.io.ImageSource;
import flipboard.toolbox.Format;
import flipboard.util.Log;

import java.io.IOException;

final class TemplateDownloadListener extends DownloadTask {
    final String templateUrl;
    final RssDetailView owner;
    
    TemplateDownloadListener(RssDetailView owner, String templateUrl) {
        super(100);
        this.owner = owner;
        this.templateUrl = templateUrl;
    }

    @Override
    public final void onMessage(Object sender, Object contentSource, Object newData) {
        final Download d = (Download) sender;
        Download$Status status = (Download$Status) contentSource;
        ImageSource content = (ImageSource) newData;
        if (status == Download$Status.Ready) {
            try {
                // forcedOffline is passed as true, and onContentBytes does not use it.
                owner.onContentBytes(d.key, content.readBytes(), true);
            } catch (IOException e) {
                owner.flipboardManager.post(new ShowToastRunnable(owner, Format.format("downloading the local templated failed, is the url correct? %s", this.templateUrl)));
                Log.mainLog.error("%-E", e);
            }
            d.removeObserver(this);
            d.release();
        } else if (status == Download$Status.Failed || status == Download$Status.NotFound) {
            owner.flipboardManager.post(new ShowToastRunnable(owner, Format.format("downloading the local templated failed, is the url correct? %s", this.templateUrl)));
            d.removeObserver(this);
            d.release();
        }
    }

}
