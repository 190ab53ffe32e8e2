/*
 * Downloads the content of a list of sections for offline reading while a percent progress dialog
 * is shown. startSync registers a network listener and starts a background thread that runs
 * runSync. runSync loads every non-placeholder section through a SectionLoader, and as each
 * section finishes, fetchSectionItems queues its images and offline URLs in DownloadCache and
 * requests commentary. Three counters, pendingSections, pendingDownloads and
 * pendingActivityRequests, track outstanding work; each is changed under this object's monitor,
 * and notify wakes runSync's wait loop. The done flag lets finish, success, failure and cancel
 * take effect only once. finish dismisses the dialog, removes the network listener and releases
 * every queued download.
 */
package flipboard.service;

import android.content.DialogInterface;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.ImageToast;
import flipboard.gui.dialog.BaseDialogFragment;
import flipboard.gui.dialog.PercentProgressDialog;
import flipboard.io.Download;
import flipboard.io.Download$Status;
import flipboard.io.DownloadCache;
import flipboard.io.DownloadTask;
import flipboard.io.NetworkManager;
import flipboard.model.CommentaryResult;
import flipboard.model.FeedItem;
import flipboard.toolbox.MessageListener;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SectionSync {

    static final Log log = Log.getLog("sync");

    final FlipboardActivity activity;
    final User user;
    final PercentProgressDialog progressDialog;

    final List<Section> sections;

    /**
     * Holds every download queued so far; its size is the progress denominator, and finish
     * releases each one.
     */
    List<Download> downloads;
    int pendingSections;
    int pendingDownloads;
    int completedDownloads;
    int pendingActivityRequests;

    boolean done;
    boolean wasOnline;

    MessageListener<NetworkManager, Boolean, Boolean> networkListener;

    public SectionSync(FlipboardActivity activity, List<Section> sections) {
        this.activity = activity;
        user = FlipboardManager.sharedInstance.currentUser;

        // Works on a copy, so dropping collapsed sections leaves the caller's list untouched.
        this.sections = new ArrayList<>(sections);
        if (this.sections.size() > 0) {
            for (Iterator<Section> it = this.sections.iterator(); it.hasNext();) {
                if (it.next().collapsed) {
                    it.remove();
                }
            }
        }
        progressDialog = new PercentProgressDialog(activity, activity.getString(R.string.sync_fetching));
        progressDialog.setProgress(0);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onCancelled();
            }
        });

        downloads = new ArrayList<>();
        // Records whether Wi-Fi was connected when the sync was created, not whether any network
        // was available.
        wasOnline = NetworkManager.instance.isWifiConnected();
    }

    /**
     * Starts the sync on a background thread and returns at once. When canUseNetwork() is false
     * it only shows the no-internet toast and nothing else runs.
     */
    public final void startSync() {
        if (!NetworkManager.instance.canUseNetwork()) {
            ImageToast.showErrorToast(activity, activity.getString(R.string.toc_no_internet));
            return;
        }

        progressDialog.show();
        networkListener = new MessageListener<NetworkManager, Boolean, Boolean>() {
            @Override
            public void onMessage(NetworkManager jobManager, Boolean connected, Boolean paused) {
                // Fails the sync when the network reports disconnected, or when Wi-Fi was on at
                // creation and the message carries paused false; for example, connected true,
                // paused false and wasOnline true still fails.
                if (!connected || (wasOnline && !paused)) {
                    onSyncFailed();
                }
            }
        };
        NetworkManager.instance.addListener(networkListener);

        // The finally block calls finish so the dialog closes even if runSync is interrupted or
        // throws; after a normal finishWithDuration it does nothing because done is already set.
        Thread t = new Thread("sync") {
            @Override
            public void run() {
                try {
                    runSync();
                } catch (InterruptedException e) {
                    log.warn("%-e", e);
                } finally {
                    finish();
                }
            }
        };
        t.start();
    }

    /**
     * Null URLs are ignored and priority is raised to at least 10, so a base of -5 becomes 10.
     * When DownloadCache returns null, nothing is counted.
     */
    private synchronized void queueDownload(String url, int priority) {
        if (url != null) {
            priority = Math.max(10, priority);
            Download download = DownloadCache.instance.enqueue(url, false, false);
            if (download != null) {
                downloads.add(download);
                pendingDownloads++;
                download.addObserver(new DownloadTask(priority) {
                    @Override
                    public void onMessage(Object o, Object arg, Object arg2) {
                        Download download = (Download) o;
                        Download$Status status = (Download$Status) arg;

                        // Scheduled and Loading are the only statuses that leave the counters
                        // alone; every other status counts as completed, whether or not the
                        // download succeeded.
                        switch (status) {
                            case Scheduled:
                            case Loading:
                                break; // these are not terminal states, so don't do anything
                            default:
                                // make sure we don't get any more callbacks
                                download.removeObserver(this);

                                synchronized (SectionSync.this) {
                                    pendingDownloads--;
                                    completedDownloads++;
                                    // Progress is shown only after all sections have loaded,
                                    // because downloads.size() keeps growing until then; for
                                    // example, 30 of 40 completed gives 75.
                                    if (pendingSections == 0) {
                                        int progress = (int) (100.0 * completedDownloads
                                                / downloads.size());
                                        progressDialog.setProgress(progress);
                                    }
                                    SectionSync.this.notify();
                                }
                        }
                    }
                });
            }
        }
    }

    /**
     * Called from the section observer, so pendingSections drops as soon as the section has
     * loaded, before its downloads are queued. basePriority starts at 100 minus 5 per sectionId
     * and falls by 1 per item, with author images 10 lower. For example, sectionId 2 gives 90 and
     * 89 for the first two items and 80 and 79 for their author images. From sectionId 18 up,
     * every priority is clamped to 10.
     */
    final synchronized void fetchSectionItems(Section section) {
        pendingSections--;
        notify();

        // Earlier sections and earlier items get a higher download priority

        long now = System.currentTimeMillis();
        List<String> activityRequests = new ArrayList<>();
        int basePriority = 100 - (section.sectionId * 5);
        if (section.items != null) {
            for (FeedItem item : section.items) {
                queueDownload(item.getBestUrl(FlipboardApplication.instance.screenWidth, FlipboardApplication.instance.screenHeight), basePriority);
                for (String url : ArticlePreloader.getOfflineUrls(item, true)) {
                    queueDownload(url, basePriority);
                }
                FeedItem primaryItem = item.getPrimaryItem();
                if (primaryItem != null && primaryItem.authorImage != null) {
                    queueDownload(primaryItem.authorImage.getImage(), basePriority - 10);
                }
                basePriority--;

                if (item.shouldFetchActivity(now)) {
                    activityRequests.add(item.getActivityId());
                }
            }
        }

        // Counts one commentary request per section even when activityRequests is empty; success
        // and failure both decrement it and wake runSync.
        pendingActivityRequests++;
        FlipboardManager.sharedInstance.fetchCommentary(activityRequests, new CommentaryCallback() {
            @Override
            public void notifySuccess(CommentaryResult response) {
                synchronized (SectionSync.this) {
                    pendingActivityRequests--;
                    SectionSync.this.notify();
                }
            }

            @Override
            public void notifyFailure(String errorMessage) {
                synchronized (SectionSync.this) {
                    pendingActivityRequests--;
                    SectionSync.this.notify();
                }
            }
        });
    }

    /**
     * Runs holding this object's monitor; wait releases it, which is what lets the download,
     * section and commentary callbacks, all synchronized on this, make progress.
     */
    final synchronized void runSync() throws InterruptedException {
        final long previousBytes = NetworkManager.instance.totalBytes;

        // An IN_PROGRESS message with true is ignored; any other message, including IN_PROGRESS
        // false, is treated as the section being done, so the listener removes itself and fetches
        // the section's items.
        final MessageListener<Section, Section$Message, Object> sectionListener = new MessageListener<Section, Section$Message, Object>() {
            @Override
            public void onMessage(Section section, Section$Message message, Object inProgress) {
                switch (message) {
                    case IN_PROGRESS: {
                        if (!(Boolean) inProgress) {
                            break;
                        }
                        return;
                    }
                    default: {
                        break;
                    }
                }
                section.removeObserver(this);
                fetchSectionItems(section);
            }
        };

        SectionLoader sl = FlipboardManager.sharedInstance.getFlap().createSectionLoader(user, false);
        for (Section section : sections) {
            // Placeholder sections are neither loaded nor counted, so they never hold up
            // completion.
            if (!section.meta.isPlaceHolder) {
                pendingSections++;
                sl.addSection(section, null, null);
                section.addObserver(sectionListener);
            }
        }

        user.updateLastRefresh();
        sl.start();

        // The loop ends when done is set by cancel, failure or finish, or when all three counters
        // reach zero; wait(1000) also rechecks once a second without a notify.
        while (!done && (pendingSections > 0 || pendingDownloads > 0 || pendingActivityRequests > 0)) {
            wait(1000); // check again every second until everything is done
        }

        // The value passed is the number of network bytes counted during the sync.
        finishWithDuration(NetworkManager.instance.totalBytes - previousBytes);
    }

    /**
     * Shows the completion dialog only if nothing else has ended the sync first; a cancel or
     * failure before this point suppresses it.
     */
    private synchronized void finishWithDuration(long duration) {
        if (!done) {
            finish();

            FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity.resumed) {
                        BaseDialogFragment dialogFragment = new BaseDialogFragment();
                        dialogFragment.setTitleRes(R.string.sync_complete);
                        dialogFragment.setPositiveTextRes(R.string.ok_button);
                        dialogFragment.show(activity.getSupportFragmentManager(), "success");
                    }
                }
            });
        }
    }

    /**
     * Uses the same "success" tag as the completion dialog, and shows nothing if the sync already
     * ended.
     */
    final synchronized void onSyncFailed() {
        if (!done) {
            finish();
            FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity.resumed) {
                        BaseDialogFragment dialogFragment = new BaseDialogFragment();
                        dialogFragment.setTitleRes(R.string.sync_failed);
                        dialogFragment.setMessageRes(R.string.please_try_again_later);
                        dialogFragment.setPositiveTextRes(R.string.ok_button);
                        dialogFragment.show(activity.getSupportFragmentManager(), "success");
                    }
                }
            });
        }
    }

    /**
     * Reached from the progress dialog's cancel; it only tears down, with no result dialog.
     */
    final synchronized void onCancelled() {
        if (!done) {
            finish();
        }
    }

    /**
     * Setting done makes runSync's loop exit on its next wake and turns later success or failure
     * calls into no-ops; downloads still loading are released too.
     */
    final synchronized void finish() {
        if (!done) {
            done = true;
            activity.dismissDialogSafely(progressDialog);
            NetworkManager.instance.removeListener(networkListener);
            for (Download download : downloads) {
                download.release();
            }
        }
    }
}
