/*
 * Wraps one feed item for a widget together with the URLs of its main image and an author avatar.
 * isCached and fetchCachedImage only consult what DownloadCache already holds. waitForImages
 * actively downloads both images and blocks until they finish, time runs out or the network drops.
 * Download callbacks arrive through onMessage, which lowers pendingDownloads and wakes the waiting
 * thread.
 */
package flipboard.widget;

import flipboard.io.BitmapCache;
import flipboard.io.CachedBitmap;
import flipboard.io.Download;
import flipboard.io.Download$Status;
import flipboard.io.DownloadCache;
import flipboard.io.DownloadTask;
import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;

import java.util.List;

final class WidgetImageLoader extends DownloadTask {

    /**
     * pendingDownloads counts the URLs found, from 0 to 2. The avatar comes from the item's author
     * when it has both a display name and an image, otherwise from the first referring item's
     * author image. For example, an item with an image and no author, referred by an item with an
     * author image, gives 2.
     */
    WidgetImageLoader(FeedItem feeditem)
    {
        item = feeditem;
        List list = feeditem.referredByItems;
        if (list != null && !list.isEmpty())
        {
            referringItem = (FeedItem)list.get(0);
        } else
        {
            referringItem = null;
        }
        String s = feeditem.getImageUrl();
        if (s != null)
        {
            imageUrl = s;
            pendingDownloads = 1 + pendingDownloads;
        } else
        {
            imageUrl = null;
        }
        if (feeditem.authorDisplayName != null && feeditem.authorImage != null)
        {
            avatarUrl = feeditem.authorImage.getSmallestUrl();
            pendingDownloads = 1 + pendingDownloads;
        } else
        if (referringItem != null && referringItem.authorImage != null)
        {
            avatarUrl = referringItem.authorImage.getSmallestUrl();
            pendingDownloads = 1 + pendingDownloads;
        } else
        {
            avatarUrl = null;
        }
    }

    /**
     * Otherwise the cache is queried without starting a download, and the handle is released even
     * if isReady throws.
     */
    static boolean isCached(String s)
    {
        // Online and not on demand: the image is treated as available
        if (!NetworkManager.instance.isOnDemand() && NetworkManager.instance.isOnline())
        {
            return true;
        }
        Download download = DownloadCache.instance.enqueue(s, false, false);
        boolean flag;
        try
        {
            flag = download.isReady();
        }
        finally
        {
            download.release();
        }
        return flag;
    }

    /**
     * Returns the cached bitmap for a ready download. A null URL gives null, and a download not
     * yet ready is released and also gives null.
     */
    static CachedBitmap fetchCachedImage(String s)
    {
        Download download;
        if (s != null)
        {
            if ((download = DownloadCache.instance.enqueue(s, false, false)).isReady())
            {
                return BitmapCache.instance.getDownloadEntry(download, false);
            }
            download.release();
        }
        return null;
    }

    private synchronized void onDownloadStatusChanged(Download download, Download$Status status)
    {
        // Any status ordered after Loading counts as finished, whether it succeeded or failed. The
        // method shares a monitor with waitForImages, whose wait releases it so this callback can
        // run and notify.
        if (status.ordinal() > Download$Status.Loading.ordinal()) {
            pendingDownloads--;
            notify();
        }
    }

    /**
     * Returns true at once when nothing is pending; otherwise it enqueues both URLs at priority 50
     * and waits up to l ms. The result is true only if every requested download is ready, and
     * false on interruption. Observers are removed and downloads released in every case.
     */
    final synchronized boolean waitForImages(long l)
    {
        boolean flag = false;
        if (pendingDownloads == 0)
        {
            flag = true;
        } else
        {
            setPriority(50);
            Download download = null;
            if (imageUrl != null)
            {
                download = DownloadCache.instance.enqueue(imageUrl, true, false);
                download.addObserver(this);
            }
            Download download1 = null;
            if (avatarUrl != null)
            {
                download1 = DownloadCache.instance.enqueue(avatarUrl, true, false);
                download1.addObserver(this);
            }
            try
            {
                long l1 = System.currentTimeMillis() + l;
                // Woken by status changes; re-checks at least once a second
                while (pendingDownloads > 0 && System.currentTimeMillis() < l1 && NetworkManager.instance.isOnline())
                {
                    wait(1000L);
                }
                if ((download == null || download.isReady()) && (download1 == null || download1.isReady()))
                {
                    flag = true;
                }
            }
            catch (InterruptedException interruptedexception)
            {
                FlipboardWidgetManager.log.error("%-e", interruptedexception);
            }
            finally
            {
                if (download != null)
                {
                    download.removeObserver(this);
                    download.release();
                }
                if (download1 != null)
                {
                    download1.removeObserver(this);
                    download1.release();
                }
            }
        }
        return flag;
    }

    @Override
    public final void onMessage(Object obj, Object obj1, Object obj2)
    {
        onDownloadStatusChanged((Download)obj, (Download$Status)obj1);
    }

    final String avatarUrl;
    final String imageUrl;
    final FeedItem item;
    final FeedItem referringItem;
    /**
     * Images still downloading; changed only in the constructor and the synchronized callback.
     */
    int pendingDownloads;
}
